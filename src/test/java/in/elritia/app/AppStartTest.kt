/*
 * Launches the app as Android would and checks what startup leaves behind: both native modules
 * registered under their JS names, the launched activity known to the React context, and the
 * lateinit release level assigned STABLE.
 */
package `in`.elritia.app

import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun appStartsWithItsModulesAndTheLauncherActivity() {
    val activity = launchApp().get()
    val context = reactContext()
    assertTrue(context.getNativeModule("PipController") is PipControllerModule)
    assertTrue(context.getNativeModule("SystemSettings") is SystemSettingsModule)
    // setup() resumes the activity, and resuming is what hands it to the React host as the current
    // activity.
    assertSame(activity, context.currentActivity)
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
  }
}
