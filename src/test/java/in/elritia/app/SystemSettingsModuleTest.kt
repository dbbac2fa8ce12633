/*
 * Tests the SystemSettings native module against Robolectric's system services: battery
 * optimisation, Bluetooth SCO routing, keyboard inset reporting, the foreground call service and
 * the incoming-call notification. Promise results land in js.resolved and emitted events in
 * js.events, in call order. Some helpers reach into platform internals by reflection: ime writes
 * the insets the window root last received, and layoutListeners counts the global layout listeners
 * on an observer.
 */
package `in`.elritia.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.graphics.Insets
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SystemSettingsModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val launched = launchApp()
  private val activity = launched.get()
  private val settings = reactContext().getNativeModule("SystemSettings") as SystemSettingsModule
  private val js = Js()
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
  private val audio = app.getSystemService(AudioManager::class.java)!!

  private fun device(type: Int) = AudioDeviceInfoBuilder.newBuilder().setType(type).build()

  private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

  // What the system hands the window when the keyboard shows or hides.
  private fun ime(decorView: View, px: Int) = ReflectionHelpers.setField(decorView.parent, "mLastWindowInsets",
    WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, px)).build())

  /**
   * Reads the size of the observer's private listener list; a null list means none were ever
   * added, so 0.
   */
  private fun layoutListeners(observer: ViewTreeObserver) =
    ReflectionHelpers.getField<Any?>(observer, "mOnGlobalLayoutListeners")
      ?.let { ReflectionHelpers.callInstanceMethod<Int>(it, "size") } ?: 0

  /**
   * The class name the PendingIntent would start, or null when it names no component.
   */
  private fun PendingIntent.target() = shadowOf(this).savedIntent.component?.className

  @Test
  fun batteryOptimisationIsThePowerManagersAnswer() {
    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    settings.isIgnoringBatteryOptimizations(js)
    assertEquals(listOf(true), js.resolved)
  }

  @Test
  fun bluetoothScoIsSetAgainOnTheFirstBluetoothDevice() {
    // The earpiece is skipped and the BLE headset comes before the SCO device, so it is the first
    // Bluetooth device and the one expected as communication device.
    val headset = device(AudioDeviceInfo.TYPE_BLE_HEADSET)
    shadowOf(audio).setAvailableCommunicationDevices(
      listOf(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), headset, device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)))
    settings.restartBluetoothSco(js)
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
    assertSame(headset, audio.communicationDevice)
    assertEquals(listOf(true), js.resolved)
  }

  @Test
  fun bluetoothScoFallsBackToLegacyWithoutADeviceAndOnOldAndroid() {
    shadowOf(audio).setAvailableCommunicationDevices(listOf(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)))
    // With no Bluetooth device the module falls back to legacy SCO, and this call resolves false.
    settings.restartBluetoothSco(js)
    assertTrue(audio.isBluetoothScoOn)

    audio.isBluetoothScoOn = false
    // Forcing SDK_INT to R sends the call down the legacy path, which resolves true and also sets
    // communication mode.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    settings.restartBluetoothSco(js)
    assertTrue(audio.isBluetoothScoOn)
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
    assertEquals(listOf(false, true), js.resolved)
  }

  @Test
  @Config(qualifiers = "420dpi")
  fun keyboardInsetIsSentInDpOncePerValueByOneListener() {
    val decorView = activity.window.decorView
    ime(decorView, 840)
    settings.getKeyboardInset(js)
    assertEquals(listOf(320), js.resolved)

    val before = layoutListeners(decorView.viewTreeObserver)
    settings.startKeyboardInsetEvents()
    // Starting twice still adds exactly one layout listener.
    settings.startKeyboardInsetEvents()
    assertEquals(before + 1, layoutListeners(decorView.viewTreeObserver))
    decorView.viewTreeObserver.dispatchOnGlobalLayout()
    // A second layout with the same inset sends nothing; only the change to 0 sends another event,
    // values arriving as doubles.
    decorView.viewTreeObserver.dispatchOnGlobalLayout()
    ime(decorView, 0)
    decorView.viewTreeObserver.dispatchOnGlobalLayout()
    assertEquals(listOf("onKeyboardInset" to 320.0, "onKeyboardInset" to 0.0), js.events)
  }

  @Test
  fun keyboardInsetEventsFollowARecreatedActivity() {
    val oldObserver = activity.window.decorView.viewTreeObserver
    val before = layoutListeners(oldObserver)
    settings.startKeyboardInsetEvents()
    launched.recreate()
    // Recreating the activity removes the listener from the old decor view's observer.
    assertEquals(before, layoutListeners(oldObserver))

    val decorView = launched.get().window.decorView
    // Starting again attaches to the new decor view, so its layouts send events.
    settings.startKeyboardInsetEvents()
    ime(decorView, 300)
    decorView.viewTreeObserver.dispatchOnGlobalLayout()
    assertEquals(listOf("onKeyboardInset" to 300.0), js.events)
  }

  @Test
  fun callServiceRunsInTheForegroundUntilStopped() {
    settings.startCallService(js)
    val intent = shadowOf(app).nextStartedService
    // The module only asks for the service to start; the test builds it from that intent and runs
    // onStartCommand so it goes foreground.
    val service = Robolectric.buildService(CallForegroundService::class.java, intent).create().startCommand(0, 1)
    val notification = notifications.getNotification(424242)
    // The notification with id 424242 is the one the service runs in the foreground with.
    assertEquals(notification, shadowOf(service.get()).lastForegroundNotification)
    assertEquals("elritia_call_fgs", notification.channelId)
    assertEquals("Ongoing call", notification.text(Notification.EXTRA_TITLE))
    assertEquals(MainActivity::class.java.name, notification.contentIntent.target())

    settings.stopCallService(js)
    // stopCallService stops the same component it started.
    assertEquals(intent.component, shadowOf(app).nextStoppedService.component)
    service.destroy()
    // Destroying the service leaves no notification posted.
    assertEquals(0, notifications.size())
    assertEquals(listOf(true, true), js.resolved)
  }

  @Test
  fun incomingCallFromJsRingsUntilDismissed() {
    settings.showIncomingCall("Asha", true, js)
    val video = notifications.getNotification(424243)
    assertEquals("elritia_incoming_call", video.channelId)
    assertEquals("Asha", video.text(Notification.EXTRA_TITLE))
    assertEquals("Incoming video call", video.text(Notification.EXTRA_TEXT))
    assertEquals(listOf("Decline", "Join"), video.actions.map { it.title })
    assertEquals(MainActivity::class.java.name, video.fullScreenIntent.target())

    // A second call replaces the ringing notification under the same id 424243, switching to voice
    // wording and an Answer action.
    settings.showIncomingCall("Ravi", false, js)
    val voice = notifications.getNotification(424243)
    assertEquals("Incoming voice call", voice.text(Notification.EXTRA_TEXT))
    assertEquals(listOf("Decline", "Answer"), voice.actions.map { it.title })

    settings.dismissIncomingCall(js)
    assertNull(notifications.getNotification(424243))
    assertEquals(listOf(true, true, true), js.resolved)
  }
}
