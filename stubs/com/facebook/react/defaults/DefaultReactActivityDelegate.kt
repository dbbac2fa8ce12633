/* Stand-in for React Native's defaults package (com.facebook.react:react-android is not served). */
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)

object DefaultNewArchitectureEntryPoint {
  @JvmStatic lateinit var releaseLevel: ReleaseLevel

  /** The app is built for the new architecture. */
  @JvmStatic val fabricEnabled = true
}
