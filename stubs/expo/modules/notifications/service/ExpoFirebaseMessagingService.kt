// Stand-in for expo-notifications' ExpoFirebaseMessagingService (not served here): a push is shown
// with its own "title" and "body".
package expo.modules.notifications.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.notifications.model.Notification
import expo.modules.notifications.notifications.model.NotificationContent
import expo.modules.notifications.notifications.model.NotificationRequest
import expo.modules.notifications.notifications.model.triggers.FirebaseNotificationTrigger
import expo.modules.notifications.notifications.presentation.builders.ExpoNotificationBuilder
import expo.modules.notifications.service.delegates.SharedPreferencesNotificationCategoriesStore
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking

open class ExpoFirebaseMessagingService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * Shows every push at once; expo-notifications' service, a FirebaseMessagingService, first
   * passes the push to listeners and, in the foreground, to the app's handler.
   */
  open fun onMessageReceived(message: RemoteMessage) {
    val content = NotificationContent.Builder().setTitle(message.data["title"]).setText(message.data["body"]).build()
    val request = NotificationRequest(UUID.randomUUID().toString(), content, FirebaseNotificationTrigger(message))
    val notification = runBlocking {
      ExpoNotificationBuilder(this@ExpoFirebaseMessagingService, Notification(request, Date()),
        SharedPreferencesNotificationCategoriesStore(this@ExpoFirebaseMessagingService)).build()
    }
    NotificationManagerCompat.from(this).notify(request.identifier, 0, notification)
  }
}
