// Stand-in for expo-notifications' NotificationRequest (not served here).
package expo.modules.notifications.notifications.model

import expo.modules.notifications.notifications.model.triggers.FirebaseNotificationTrigger

class NotificationRequest(
  val identifier: String,
  val content: NotificationContent,
  val trigger: FirebaseNotificationTrigger?
)
