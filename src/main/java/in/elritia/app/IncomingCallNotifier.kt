/*
 * Shows and cancels the single incoming-call notification. Each show (on Android 8+) recreates the
 * high-importance ringtone channel and then posts a full-screen, ongoing notification under one
 * fixed id, so a new call replaces the old notification and cancel always targets it. Answer and
 * full-screen taps reopen the app's launch activity. Decline is sent as an ACTION_DECLINE broadcast
 * to IncomingCallActionReceiver. Both functions report success as a boolean instead of throwing.
 */
package `in`.elritia.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat

// Native incoming-call notification: a ringing, full-screen notification with
// Decline and Answer/Join actions.

object IncomingCallNotifier {
  /**
   * Android keeps a channel's sound and vibration from when it was first created, so changing them
   * here will not reach installs where the channel already exists.
   */
  private const val CALL_CHANNEL_ID = "elritia_incoming_call"
  /**
   * A fixed id lets a second call replace the first notification and lets cancel find it without
   * being passed anything.
   */
  private const val CALL_NOTIFICATION_ID = 424243
  const val ACTION_DECLINE = "in.elritia.app.CALL_DECLINE"

  fun showIncomingCallNotification(ctx: Context, callerName: String, isVideo: Boolean): Boolean {
    return try {
      val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
      // Channels exist only from API 26; older releases ring through the notification itself.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
          CALL_CHANNEL_ID,
          "Incoming calls",
          NotificationManager.IMPORTANCE_HIGH,
        ).apply {
          description = "Ringing for incoming Elritia calls"
          setSound(
            soundUri,
            AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
              .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
              .build(),
          )
          enableVibration(true)
          // Buzz → pause → buzz → pause.
          vibrationPattern = longArrayOf(0, 700, 700, 700, 700)
          // Lets this channel ring even when Do Not Disturb is on.
          setBypassDnd(true)
        }
        nm.createNotificationChannel(channel)
      }

      val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.apply {
        // These flags bring an already running task to the front instead of stacking a fresh copy
        // of the launch activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
      }
      val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      // Request codes 1 and 2 keep the full-screen and answer intents as separate PendingIntents
      // even though they wrap the same launch intent.
      val fullScreenPi = PendingIntent.getActivity(ctx, 1, launchIntent, piFlags)
      val answerPi = PendingIntent.getActivity(ctx, 2, launchIntent, piFlags)
      // Decline does not open the app; it goes to IncomingCallActionReceiver with ACTION_DECLINE.
      val declinePi = PendingIntent.getBroadcast(
        ctx,
        3,
        Intent(ctx, IncomingCallActionReceiver::class.java).setAction(ACTION_DECLINE),
        piFlags,
      )

      val notification = NotificationCompat.Builder(ctx, CALL_CHANNEL_ID)
        .setContentTitle(callerName)
        .setContentText(if (isVideo) "Incoming video call" else "Incoming voice call")
        .setSmallIcon(ctx.applicationInfo.icon)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setCategory(NotificationCompat.CATEGORY_CALL)
        .setOngoing(true)
        .setAutoCancel(false)
        .setSound(soundUri)
        .setFullScreenIntent(fullScreenPi, true)
        .setContentIntent(fullScreenPi)
        // Removed automatically after one minute if nothing cancels it.
        .setTimeoutAfter(60_000)
        .addAction(0, "Decline", declinePi)
        .addAction(0, if (isVideo) "Join" else "Answer", answerPi)
        .build()

      nm.notify(CALL_NOTIFICATION_ID, notification)
      true
    } catch (e: Exception) {
      // Any failure is logged and reported as false instead of being thrown to the bridge.
      Log.w("ElritiaCall", "showIncomingCallNotification failed: ${e.message}")
      false
    }
  }

  // No-op when nothing's showing.
  fun cancelIncomingCallNotification(ctx: Context): Boolean {
    return try {
      val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      nm.cancel(CALL_NOTIFICATION_ID)
      true
    } catch (e: Exception) {
      false
    }
  }
}
