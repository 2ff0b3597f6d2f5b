package expo.modules.txtednotifications

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BrileriaNotificationsModule : Module() {
  private val context get() = requireNotNull(appContext.reactContext)

  override fun definition() = ModuleDefinition {
    Name("BrileriaNotifications")

    Function("start") { user: String, device: String, language: String ->
      HistoryStore.start(context, user, device, language)
    }
    // Null unless the user holds the session.
    Function("session") { user: String ->
      HistoryStore.session(context, user)
    }
    Function("stop") { ->
      HistoryStore.stop(context)
    }
    // False when the session is not the user's current one.
    Function("configurePush") { user: String, session: String, secret: String ->
      HistoryStore.configurePush(context, user, session, secret)
    }
    // A null chatId clears every chat.
    Function("clear") { chatId: String?, session: String ->
      HistoryStore.clear(context, chatId, session)
    }
    Function("remove") { chatId: String?, id: String, session: String? ->
      HistoryStore.remove(context, chatId, id, session)
    }
    // Messages of the chat open in the foreground are not notified.
    Function("setOpenChat") { chatId: String? ->
      HistoryStore.openChat = chatId
    }

    OnActivityEntersForeground {
      HistoryStore.foreground = true
    }
    OnActivityEntersBackground {
      HistoryStore.foreground = false
    }
  }
}
