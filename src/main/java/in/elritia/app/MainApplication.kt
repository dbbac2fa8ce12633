package `in`.elritia.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.L_2
import com.facebook.react.v_2
import com.facebook.react.y_2
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory
import reflection.ReleaseStage
import java.util.Locale

class MainApplication : Application(), v_2 {

  // Created on first access.
  private val reactHost: Lazy<y_2> = lazy {
    val context = applicationContext
    val packages =
      com.facebook.react.i_2(this).a()
    // Add custom PiP / system settings packages.
    packages.add(PipControllerPackage())
    packages.add(SystemSettingsPackage())
    ExpoReactHostFactory.getDefaultReactHost(
      context,
      packages,
    )
  }

  /**
   * The first call builds the host; later calls return the same instance.
   */
  override fun b(): y_2 = reactHost.value

  override fun onCreate() {
    super.onCreate()
    com.facebook.react.defaults.a_2.e(
      try {
        // Locale.ROOT keeps uppercasing independent of the device locale; an unknown name falls
        // back to STABLE.
        ReleaseStage.valueOf("stable".uppercase(Locale.ROOT))
      } catch (_: IllegalArgumentException) {
        ReleaseStage.STABLE
      }
    )
    L_2.a(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
