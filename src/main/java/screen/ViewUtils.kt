/*
 * View helpers. findFragment returns null instead of throwing when no fragment owns the view.
 * detachView removes a view from its parent and resets its visibility and vertical offset.
 */
package screen

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal fun View.findFragment(): Fragment? = try {
	FragmentManager.findFragment(this)
} catch (e: IllegalStateException) {
	null
}

internal val View.parentViewGroup: ViewGroup?
	get() = parent as? ViewGroup

internal fun View.detachView() = apply {
	parentViewGroup?.run {
		endViewTransition(this@detachView)
		removeView(this@detachView)
	}

	visibility = View.VISIBLE
	translationY = 0f
}
