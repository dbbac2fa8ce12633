/* Stand-in for expo-notifications' ExpoFirebaseMessagingService (Expo's Android code is not on Maven Central). */
package expo.modules.notifications.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

open class ExpoFirebaseMessagingService : FirebaseMessagingService() {
  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    jsListeners.forEach { it(remoteMessage) }
  }

  companion object {
    /** Expo's JS listeners: each gets every push. */
    val jsListeners = mutableListOf<(RemoteMessage) -> Unit>()
  }
}
