package `in`.elritia.app

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.service.ExpoFirebaseMessagingService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Shows an incoming-call notification for call pushes and passes every push
 * on to Expo's handling.
 */
class ElritiaFirebaseMessagingService : ExpoFirebaseMessagingService() {

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val data = remoteMessage.data
    // Non-call pushes skip the native notification but still reach Expo below.
    if (data["type"] == "call_incoming") {
      // Show the incoming-call notification natively.
      val callerName = data["callerName"]?.takeIf { it.isNotBlank() } ?: "Incoming call"
      // Any callType other than "video" gives a non-video notification.
      val useVideo = data["callType"] == "video"
      IncomingCallNotifier.showIncomingCallNotification(
        applicationContext, callerName, useVideo)
    }
    handleOnMainThread(remoteMessage)
  }

  /**
   * Runs Expo's handling on the main thread and waits up to 9 seconds for it.
   */
  private fun handleOnMainThread(remoteMessage: RemoteMessage) {
    // Already on the main thread: run directly, since waiting on a posted task would deadlock.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      deliverToExpo(remoteMessage)
      return
    }
    val done = CountDownLatch(1)
    Handler(Looper.getMainLooper()).post {
      try {
        deliverToExpo(remoteMessage)
      } finally {
        done.countDown()
      }
    }
    // Returns after 9 s even if Expo has not finished; that work continues on the main thread.
    if (!done.await(9, TimeUnit.SECONDS)) {
      Log.w(TAG, "expo-notifications handling still running after 9s")
    }
  }

  private fun deliverToExpo(remoteMessage: RemoteMessage) {
    // Throwable is caught so an Expo failure never escapes onMessageReceived.
    try {
      super.onMessageReceived(remoteMessage)
    } catch (t: Throwable) {
      Log.w(TAG, "expo-notifications failed to handle a push", t)
    }
  }

  private companion object {
    private const val TAG = "ElritiaFCM"
  }
}
