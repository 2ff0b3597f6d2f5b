// Stand-in for expo-notifications' ExpoNotificationBuilder (not served here): it builds an Android
// notification from the request's content on the channel that the trigger names.
package expo.modules.notifications.notifications.presentation.builders

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.service.delegates.SharedPreferencesNotificationCategoriesStore

class ExpoNotificationBuilder(
  private val context: Context,
  private val notification: Notification,
  categories: SharedPreferencesNotificationCategoriesStore
) {
  /**
   * Ignores the categories store and uses a fixed system icon; expo-notifications adds the
   * category's action buttons and the app's configured icon.
   */
  suspend fun build(): android.app.Notification {
    val content = notification.notificationRequest.content
    val channel = notification.notificationRequest.trigger?.channelId ?: "default"
    val manager = NotificationManagerCompat.from(context)
    if (manager.getNotificationChannel(channel) == null) {
      manager.createNotificationChannel(
        NotificationChannelCompat.Builder(channel, NotificationManagerCompat.IMPORTANCE_HIGH).setName(channel).build()
      )
    }
    return NotificationCompat.Builder(context, channel)
      .setSmallIcon(android.R.drawable.stat_notify_chat)
      .setContentTitle(content.title)
      .setContentText(content.text)
      .setAutoCancel(content.autoDismiss)
      .setNumber(content.badgeCount ?: 0)
      .setWhen(notification.date.time)
      .apply { content.color?.let(::setColor) }
      .build()
  }
}
