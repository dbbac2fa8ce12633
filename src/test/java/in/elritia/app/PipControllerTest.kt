/*
 * Exercises picture-in-picture and back handling on the launched app: the module's call flag
 * decides whether leaving should enter PiP, the system feature decides whether it can, and mode
 * changes and failures reach JS as events. Each test gets a newly launched app and a new Js
 * recorder.
 */
package `in`.elritia.app

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PipControllerTest {
  private val controller = launchApp()
  private val activity = controller.get()
  private val pip = reactContext().getNativeModule("PipController") as PipControllerModule
  private val js = Js()

  private fun pipFeature(present: Boolean) =
    shadowOf(RuntimeEnvironment.getApplication().packageManager)
      .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, present)

  @Test
  fun leavingDuringACallEntersPipAndPipChangesReachJs() {
    pipFeature(true)
    pip.setCallActive(true)
    // userLeaving runs the user-leave hint, which enters PiP while a call is active.
    controller.userLeaving()
    assertTrue(activity.isInPictureInPictureMode)

    activity.onPictureInPictureModeChanged(true, Configuration())
    assertEquals(listOf("onPipModeChanged" to mapOf("isInPip" to true)), js.events)
  }

  @Test
  fun enterPipFromJsEntersPip() {
    pipFeature(true)
    pip.enterPip()
    assertTrue(activity.isInPictureInPictureMode)
  }

  @Test
  fun unsupportedPipTellsJsAndNoCallMeansNoPip() {
    pipFeature(true)
    // Without an active call, leaving does nothing and sends no event.
    controller.userLeaving()
    assertFalse(activity.isInPictureInPictureMode)
    assertEquals(emptyList<Any>(), js.events)

    pipFeature(false)
    pip.setCallActive(true)
    controller.userLeaving()
    assertFalse(activity.isInPictureInPictureMode)
    // With a call active but no PiP feature, JS gets onPipUnavailable with no data.
    assertEquals(listOf("onPipUnavailable" to null), js.events)
  }

  @Test
  fun eventsAreDroppedOnceTheHostInvalidatesTheModule() {
    // Destroying the activity makes the host invalidate every module; after that the static
    // emitter sends nothing.
    controller.pause().stop().destroy()
    PipControllerModule.emitPipModeChanged(true)
    assertEquals(emptyList<Any>(), js.events)
  }

  @Test
  fun backFinishesOnAndroid12AndLater() {
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backMovesTheTaskBackOnAndroid11() {
    // Forcing SDK_INT to R (Android 11) takes the older back branch.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    activity.onBackPressed()
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)
  }
}
