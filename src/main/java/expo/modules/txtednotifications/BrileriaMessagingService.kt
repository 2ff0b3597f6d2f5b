package expo.modules.txtednotifications

import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.service.ExpoFirebaseMessagingService

class BrileriaMessagingService : ExpoFirebaseMessagingService() {
  override fun onMessageReceived(message: RemoteMessage) {
    // With an active session, message pushes go to the local inbox; only
    // foreground "msg" pushes are also passed on to Expo.
    if (message.data["kind"] in listOf("msg", "fallback") &&
        HistoryStore.currentSession(this).isNotEmpty()
    ) {
      updateHistory { PushInbox.receive(this, message.data) }
      if (HistoryStore.foreground && message.data["kind"] == "msg") {
        super.onMessageReceived(message)
      }
      // Returning here keeps a session push out of the branches below, so it is handled once and
      // not also by HistoryStore.fallback or Expo.
      return
    }
    when (message.data["kind"]) {
      "fallback" -> updateHistory {
        HistoryStore.fallback(this, message.data)
      }
      "del" -> if (message.data["u"] != null) updateHistory {
        HistoryStore.deletePush(this, message.data)
      } else super.onMessageReceived(message)
      else -> super.onMessageReceived(message)
    }
  }

  private fun updateHistory(update: () -> Unit) {
    // A failed history update is logged and does not abort push handling.
    try { update() } catch (error: Exception) {
      Log.w("BrileriaNotifications", "Could not update notification history", error)
    }
  }
}
