/*
 * Receives broadcasts from incoming-call notification actions. Only the decline action is handled,
 * by cancelling the notification through IncomingCallNotifier; other actions do nothing.
 */
package `in`.elritia.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Handles the decline action of an incoming-call notification.
 */
class IncomingCallActionReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        when (intent.action) {
            ACTION_DECLINE -> {
                IncomingCallNotifier.cancelIncomingCallNotification(ctx)
            }
        }
    }

    companion object {
        const val ACTION_DECLINE = "in.elritia.app.CALL_DECLINE"
    }
}
