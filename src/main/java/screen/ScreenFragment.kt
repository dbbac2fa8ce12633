package screen

import androidx.fragment.app.Fragment
import com.swmansion.rnscreens.ScreenFragment

/**
 * Unchecked cast: throws ClassCastException when this fragment is not a ScreenFragment.
 */
internal fun Fragment.asScreenFragment(): ScreenFragment = this as ScreenFragment
