/*
 * Keeps a per-user history of chat push messages in a JSON file under noBackupFilesDir, holds it
 * in memory after the first read, and draws one notification per chat from it. start binds the
 * store to a user, a device and a random session. present, fallback, remove, deletePush and clear
 * first check that identity, then change the history, save it, and redraw or cancel the
 * notification tagged chat_<id>. Every public method that reads or writes the history is
 * synchronized on this object. The volatile openChat and foreground flags let present skip a chat
 * that is open on screen.
 */
package expo.modules.txtednotifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.util.AtomicFile
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import expo.modules.notifications.notifications.model.NotificationContent
import expo.modules.notifications.notifications.model.NotificationRequest
import expo.modules.notifications.notifications.model.triggers.FirebaseNotificationTrigger
import expo.modules.notifications.notifications.presentation.builders.ExpoNotificationBuilder
import expo.modules.notifications.service.delegates.SharedPreferencesNotificationCategoriesStore
import java.io.File
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

object HistoryStore {
    /**
     * Only synchronized methods read or write cached, through load. start and stop replace it, and
     * a failed present clears it to null.
     */
    private var cached: HistoryState? = null; @Volatile var openChat: String? = null; @Volatile var foreground = false
    /**
     * AtomicFile makes a save replace the file only on finishWrite, so a crash during a write
     * leaves the previous contents readable.
     */
    private fun file(context: Context) = AtomicFile(File(context.noBackupFilesDir, "push-history.json"))
    private fun load(context: Context): HistoryState {
        // Once loaded, the file is not read again until cached is cleared, so changes made
        // elsewhere to the file are not seen.
        cached?.let { return it }
        // Any failure, such as a missing file, bad JSON or an absent required field, gives a
        // default HistoryState and drops the whole history.
        val state = try {
            val root = JSONObject(file(context).openRead().reader().use { it.readText() })
            // Missing top-level fields become empty strings, language falls back to "ru", and
            // readThrough falls back to 0.
            HistoryState(root.optString("user"), root.optString("device"), root.optString("session"), root.optString("language", "ru"), root.optLong("readThrough")).also { loaded ->
                val chats = root.optJSONObject("chats") ?: JSONObject()
                chats.keys().forEach { id ->
                    val chat = chats.getJSONObject(id); val item = HistoryChat(chat.optString("title", "Brileria"), chat.optLong("readThrough"))
                    val messages = chat.optJSONArray("messages") ?: JSONArray()
                    // id, text and time are read with get*, so one incomplete message throws and
                    // empties the history. Messages are keyed by id, so a repeated id keeps the
                    // later entry.
                    for (index in 0 until messages.length()) messages.getJSONObject(index).let { message -> item.messages[message.getString("id")] = HistoryMessage(message.getString("id"), message.getString("text"), message.getLong("time"), message.optBoolean("preview")) }
                    val deleted = chat.optJSONObject("deleted") ?: JSONObject(); deleted.keys().forEach { item.deleted[it] = deleted.getLong(it) }
                    loaded.chats[id] = item
                }
            }
        } catch (error: Exception) { HistoryState() }
        cached = state; return state
    }
    private fun save(context: Context, state: HistoryState) {
        val chats = JSONObject(); state.chats.forEach { (id, chat) ->
            val messages = JSONArray(); chat.messages.values.forEach { messages.put(JSONObject().put("id", it.id).put("text", it.text).put("time", it.time).put("preview", it.preview)) }
            chats.put(id, JSONObject().put("title", chat.title).put("readThrough", chat.readThrough).put("messages", messages).put("deleted", JSONObject(chat.deleted)))
        }
        val root = JSONObject().put("user", state.userId).put("device", state.deviceId).put("session", state.session).put("language", state.language).put("readThrough", state.readThrough).put("chats", chats)
        val target = file(context); val stream = target.startWrite()
        // failWrite throws away the partial output, and the error is rethrown so the caller never
        // believes the save succeeded.
        try { stream.write(root.toString().toByteArray(Charsets.UTF_8)); target.finishWrite(stream) } catch (error: Exception) { target.failWrite(stream); throw error }
    }
    @Synchronized fun start(context: Context, user: String, device: String, language: String): String {
        var state = load(context)
        // A different user or device, or an empty session, wipes the notifications, the file, the
        // inbox and the stored keys, then starts a new random session. The same user and device
        // keep their session and only update the language.
        if (state.userId != user || state.deviceId != device || state.session.isEmpty()) {
            NotificationManagerCompat.from(context).cancelAll(); file(context).delete(); PushInbox.clear(context); PushKeyStore.clear(context)
            state = HistoryState(user, device, UUID.randomUUID().toString()); cached = state
        }
        state.language = language; save(context, state); ReceiptQueue.resume(context); return state.session
    }
    /**
     * An empty user always gives null, so a state whose userId is empty can never return its
     * session here.
     */
    @Synchronized fun session(context: Context, user: String) = load(context).let { if (it.userId == user && user.isNotEmpty()) it.session else null }
    @Synchronized fun currentSession(context: Context) = load(context).session
    @Synchronized fun language(context: Context) = load(context).language
    /**
     * All four conditions must hold; otherwise null is returned.
     */
    @Synchronized fun receiptSession(context: Context, user: String, device: String) = load(context).let { if (user.isNotEmpty() && device.isNotEmpty() && it.userId == user && it.deviceId == device && it.session.isNotEmpty()) it.session else null }
    /**
     * cached is set to a fresh default state rather than null, so the deleted file is not read
     * again.
     */
    @Synchronized fun stop(context: Context) { cached = HistoryState(); file(context).delete(); ReceiptQueue.clear(context); PushInbox.clear(context); PushKeyStore.clear(context); openChat = null; NotificationManagerCompat.from(context).cancelAll() }
    @Synchronized fun configurePush(context: Context, user: String, session: String, secret: String): Boolean {
        // A stale session or a different user returns false without writing the secret or resuming
        // the inbox.
        if (session(context, user) != session) return false
        PushKeyStore.write(context, user, session, secret); PushInbox.resume(context)
        return true
    }
    @Synchronized fun handled(context: Context, data: Map<String, String>): Boolean {
        // A missing or non-numeric st becomes Long.MAX_VALUE before HistoryState.handled compares
        // it.
        return load(context).handled(data["chatId"].orEmpty(), data["messageId"].orEmpty(), data["st"]?.toLongOrNull() ?: Long.MAX_VALUE)
    }
    @Synchronized fun present(context: Context, user: String, session: String, data: JSONObject): Boolean {
        val state = load(context); if (user.isEmpty() || state.userId != user || session.isEmpty() || state.session != session) return false
        val chat = data.optString("chatId"); val message = data.optString("messageId")
        if (chat.isEmpty() || message.isEmpty()) return false
        // The body is cut to 300 characters, and time defaults to now when absent.
        val value = HistoryMessage(message, data.optString("body").take(300), data.optLong("time", System.currentTimeMillis()), data.optBoolean("preview"))
        // With the app in the foreground and this chat open, the message counts as handled but is
        // not stored. A null from add also returns true, with no render and no save.
        if (foreground && openChat == chat) return true; val added = state.add(chat, data.optString("title", "Brileria"), value) ?: return true
        try {
            // The chat's notification is looked up by tag so that a repeated message does not
            // bring back one the user dismissed.
            val active = context.getSystemService(NotificationManager::class.java).activeNotifications.any { it.tag == "chat_$chat" }
            // A new message posts with an alert. A known message only redraws silently when the
            // chat is still shown. The history is saved in every case.
            if (added || active) render(context, state, chat, !added); save(context, state); return true
        } catch (error: Exception) { cached = null; throw error }
    }
    @Synchronized fun fallback(context: Context, data: Map<String, String>) {
        // u and pd must both match the stored user and device, and a session must already exist.
        val state = load(context); if (data["u"] != state.userId || data["pd"] != state.deviceId || state.session.isEmpty()) return
        // With sn "A" and fb "hi", the body becomes "A: hi". With no fb, a fixed text is used.
        val text = data["fb"] ?: "Новое сообщение"; val body = data["sn"]?.takeIf { it.isNotEmpty() }?.let { "$it: $text" } ?: text
        // The receipt is queued only when present returns true, which includes the open-chat and
        // null-add cases.
        if (present(context, state.userId, state.session, JSONObject().put("chatId", data["chatId"]).put("messageId", data["messageId"]).put("title", data["ct"] ?: data["t"] ?: "Brileria").put("body", body).put("time", data["st"]?.toLongOrNull() ?: System.currentTimeMillis()).put("preview", false))) ReceiptQueue.add(context, JSONObject(data))
    }
    @Synchronized fun remove(context: Context, chatId: String?, id: String, session: String? = null) {
        if (id.isEmpty()) return
        // A null session skips the session check; deletePush relies on this.
        val state = load(context); if (session != null && state.session != session) return
        // The tags are collected before removal so that only chats with a visible notification are
        // touched.
        val manager = NotificationManagerCompat.from(context); val active = context.getSystemService(NotificationManager::class.java).activeNotifications.mapNotNull { it.tag }.toSet()
        val changed = state.remove(chatId, id, System.currentTimeMillis()); save(context, state)
        // For each changed chat that is still shown, the notification is cancelled when no
        // messages remain and is otherwise redrawn silently.
        changed.forEach { target -> if ("chat_$target" in active) if (state.ordered(target).isEmpty()) manager.cancel("chat_$target", 0) else render(context, state, target, true) }
    }
    @Synchronized fun deletePush(context: Context, data: Map<String, String>) {
        // pd is optional: when it is absent only u must match, and when it is present it must also
        // equal the stored device.
        val state = load(context); if (data["u"] != state.userId || data["pd"] != null && data["pd"] != state.deviceId) return
        remove(context, data["chatId"], data["messageId"].orEmpty())
    }
    @Synchronized fun clear(context: Context, chatId: String?, session: String) {
        val state = load(context); if (state.session != session) return
        val manager = NotificationManagerCompat.from(context)
        // One chat cancels only its chat_<id> notification, while a null chatId clears every chat
        // and cancels all notifications.
        if (chatId != null) { state.clearChat(chatId, System.currentTimeMillis()); manager.cancel("chat_$chatId", 0) } else { state.clearAll(System.currentTimeMillis()); manager.cancelAll() }
        save(context, state)
    }
    private fun render(context: Context, state: HistoryState, chat: String, silent: Boolean) {
        // When notifications are disabled, nothing is built or posted.
        val manager = NotificationManagerCompat.from(context); if (!manager.areNotificationsEnabled()) return
        val messages = state.ordered(chat); if (messages.isEmpty()) return; val last = messages.last()
        // The title, text and messageId come from the last entry of ordered, and the badge shows
        // how many messages the chat holds.
        val content = NotificationContent.Builder().setTitle(state.title(chat)).setText(last.text).setBody(JSONObject().put("chatId", chat).put("messageId", last.id)).setAutoDismiss(true).setColor(-7441207).setBadgeCount(messages.size).build()
        val remote = RemoteMessage.Builder("brileria-history").setData(mapOf("channelId" to "default", "chatId" to chat, "messageId" to last.id)).build()
        // runBlocking blocks the calling thread, which still holds this object's lock, until the
        // builder finishes.
        val notification = runBlocking { ExpoNotificationBuilder(context, expo.modules.notifications.notifications.model.Notification(NotificationRequest("chat_$chat", content, FirebaseNotificationTrigger(remote)), Date(last.time)), SharedPreferencesNotificationCategoriesStore(context)).build() }
        // The expanded text lists every message on its own line, so three stored messages show
        // three lines.
        notification.`when` = last.time; notification.extras.putCharSequence(Notification.EXTRA_BIG_TEXT, messages.joinToString("\n") { it.text })
        if (silent) notification.flags = notification.flags or Notification.FLAG_ONLY_ALERT_ONCE
        // Tag chat_<id> with id 0 is the key that remove and clear cancel, so each chat has at
        // most one notification.
        manager.notify("chat_$chat", 0, notification)
    }
}
