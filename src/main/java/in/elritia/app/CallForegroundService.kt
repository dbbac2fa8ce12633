/*
 * Keeps the app in the foreground during a call by posting a silent ongoing-call notification and
 * promoting the service with it. onCreate and every onStartCommand both call
 * showForegroundNotification, so the notification is reposted under one fixed ID and updated in
 * place rather than duplicated. That method first asks for media-playback plus microphone
 * foreground types, retries with media playback alone, and stops the service if both attempts
 * throw. onDestroy leaves foreground state and cancels the same ID.
 */
package `in`.elritia.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

/**
 * Foreground service kept running during a call. It shows an ongoing-call
 * notification that leads back to the app.
 */
class CallForegroundService : Service() {

    companion object {
        /**
         * Shared by startForeground and nm.cancel, so onDestroy removes exactly the notification
         * posted here.
         */
        private const val NOTIFICATION_ID = 424242
        private const val CHANNEL_ID = "elritia_call_fgs"

        private val accentColor: Int = Color.parseColor("#15803D")
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        showForegroundNotification()
    }

    /** Repeated starts post the notification and foreground state again. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showForegroundNotification()
        // If the process is killed, the system does not recreate the service; it must be started
        // again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // STOP_FOREGROUND_REMOVE exists from API 24; older releases use the boolean
                // overload, where true also removes the notification.
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(NOTIFICATION_ID)
        } catch (_: Exception) {}
        super.onDestroy()
    }

    private fun showForegroundNotification() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance with no sound or badge keeps the call notification quiet. Creating a
            // channel that already exists does no harm, so repeated calls are fine.
            val ch = NotificationChannel(CHANNEL_ID, "Ongoing call", NotificationManager.IMPORTANCE_LOW).apply {
                setSound(null, null)
                setShowBadge(false)
            }
            nm.createNotificationChannel(ch)
        }

        // Bring the existing activity back to the front.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent on each call. FLAG_IMMUTABLE is required for apps targeting API 31 and later.
        val openPending = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Ongoing call")
            .setContentText("Tap to return to Elritia")
            .setSmallIcon(applicationInfo.icon)
            .setOngoing(true)
            .setContentIntent(openPending)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setColor(accentColor)
            .setColorized(true)
            .build()

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The microphone type exists only from API 30, so API 29 requests media playback
                // alone; on API 33, for example, the combined mask is passed.
                val fgsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                } else {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                }
                startForeground(NOTIFICATION_ID, notification, fgsType)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            // Retry with the media playback type only.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                } else {
                    startForeground(NOTIFICATION_ID, notification)
                }
            } catch (e2: Exception) {
                // No foreground state could be set up, so the service stops itself.
                stopSelf()
            }
        }
    }
}
