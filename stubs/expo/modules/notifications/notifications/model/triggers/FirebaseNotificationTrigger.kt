// Stand-in for expo-notifications' FirebaseNotificationTrigger (not served here).
package expo.modules.notifications.notifications.model.triggers

import com.google.firebase.messaging.RemoteMessage

class FirebaseNotificationTrigger(val remoteMessage: RemoteMessage) {
  /** The channel that the push names, else Expo's default one. */
  val channelId: String get() = remoteMessage.data["channelId"] ?: "default"
}
