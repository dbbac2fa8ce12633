/* Stand-in for Expo's SplashScreenManager (Expo's Android code is not on Maven Central): no splash screen is drawn here. */
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  @JvmStatic fun registerOnActivity(activity: Activity) {}
}
