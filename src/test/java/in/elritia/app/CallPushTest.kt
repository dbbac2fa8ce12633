/*
 * Drives pushes through the app's Firebase messaging service. An incoming-call push posts the
 * ringing notification with id 424243 and is also passed on to Expo's listeners, while other
 * pushes only reach Expo. expoReceived collects the data of each push Expo's listeners see,
 * registered in init for this test instance.
 */
package `in`.elritia.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.service.ExpoFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallPushTest {
  private val app = RuntimeEnvironment.getApplication()
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
  private val expoReceived = mutableListOf<Map<String, String>>()

  init {
    ExpoFirebaseMessagingService.jsListeners += { expoReceived += it.data }
  }

  /** Firebase hands the push to the service that the manifest names. */
  private fun push(vararg data: Pair<String, String>) {
    val bundle = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
    // Each push builds and creates its own service instance, then calls onMessageReceived on it
    // directly.
    Robolectric.buildService(ElritiaFirebaseMessagingService::class.java).create().get()
      .onMessageReceived(RemoteMessage(bundle))
  }

  /**
   * Null while no ringing notification is posted.
   */
  private fun ringing() = notifications.getNotification(424243)

  private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

  @Test
  fun callPushRingsAndReachesExpo() {
    push("type" to "call_incoming", "callerName" to "Asha", "callType" to "video")
    assertEquals("Asha", ringing().text(Notification.EXTRA_TITLE))
    assertEquals("Incoming video call", ringing().text(Notification.EXTRA_TEXT))
    assertEquals("Asha", expoReceived.single()["callerName"])
  }

  @Test
  fun blankCallerAndNoCallTypeGiveAVoiceIncomingCall() {
    // A caller name of only whitespace counts as blank and gives the generic title; a missing
    // callType gives the voice wording.
    push("type" to "call_incoming", "callerName" to " ")
    assertEquals("Incoming call", ringing().text(Notification.EXTRA_TITLE))
    assertEquals("Incoming voice call", ringing().text(Notification.EXTRA_TEXT))
  }

  @Test
  fun otherPushesOnlyReachExpo() {
    push("type" to "message", "callerName" to "Asha")
    // A push whose type is not call_incoming posts no ringing notification.
    assertNull(ringing())
    assertEquals("message", expoReceived.single()["type"])
  }

  @Test
  fun declineActionCancelsTheRingingAndOtherActionsDoNot() {
    push("type" to "call_incoming", "callerName" to "Asha")
    // A broadcast with an unrelated action reaches the same receiver, which must leave the ringing
    // in place.
    app.sendBroadcast(Intent("in.elritia.app.OTHER").setClass(app, IncomingCallActionReceiver::class.java))
    // The broadcast is only delivered once the main looper runs.
    shadowOf(app.mainLooper).idle()
    assertNotNull(ringing())

    // Sends the Decline action's PendingIntent as a tap on it would.
    ringing().actions.single { it.title == "Decline" }.actionIntent.send()
    shadowOf(app.mainLooper).idle()
    assertNull(ringing())
  }
}
