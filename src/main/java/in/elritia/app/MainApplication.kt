/*
 * Application entry point that sets up React Native with Expo. onCreate sets the new-architecture
 * release level, loads React Native, and then notifies Expo's lifecycle dispatcher. Configuration
 * changes are passed to the same dispatcher.
 */
package `in`.elritia.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory
import java.util.Locale

class MainApplication : Application(), ReactApplication {

  // Created on first access.
  private val reactHost: Lazy<ReactHost> = lazy {
    // Built once, on the first getReactHost call: the autolinked packages plus two app packages
    // are handed to Expo's host factory.
    val packages =
      com.facebook.react.PackageList(this).packages
    // Add custom PiP / system settings packages.
    packages.add(PipControllerPackage())
    packages.add(SystemSettingsPackage())
    ExpoReactHostFactory.getDefaultReactHost(
      applicationContext,
      packages,
    )
  }

  override fun getReactHost(): ReactHost = reactHost.value

  override fun onCreate() {
    super.onCreate()
    com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.releaseLevel = (
      try {
        // "stable" uppercases to STABLE, so valueOf succeeds; the catch covers only a name with no
        // matching constant.
        ReleaseLevel.valueOf("stable".uppercase(Locale.ROOT))
      } catch (_: IllegalArgumentException) {
        ReleaseLevel.STABLE
      }
    )
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
