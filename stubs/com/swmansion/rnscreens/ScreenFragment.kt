/* Stand-in for react-native-screens' ScreenFragment (not on Maven Central). */
package com.swmansion.rnscreens

import androidx.fragment.app.Fragment

open class ScreenFragment : Fragment()
