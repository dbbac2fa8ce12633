package screen

import androidx.fragment.app.Fragment
import com.swmansion.rnscreens.X

/**
 * Unchecked cast: throws ClassCastException when this fragment is not an X.
 */
internal fun Fragment.asScreenFragment(): X = this as X
