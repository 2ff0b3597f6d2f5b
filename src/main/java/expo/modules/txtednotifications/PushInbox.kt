/*
 * Queues incoming push data in shared preferences as a JSON array of session-tagged entries, and
 * schedules one unique PushContentWorker per session to flush them. receive stamps each push with
 * HistoryStore's current session, merges it into an entry with the same key or appends it, then
 * enqueues work. flush takes one session's entries, leaves out encrypted ones still waiting for a
 * secret, and hands the rest to PushBatch.deliver, which removes each delivered or stale entry
 * through update. process turns a push into text with PushContent and then either presents it
 * through HistoryStore, queuing a delivery receipt when present returns true, or passes it to
 * HistoryStore.fallback.
 */
package expo.modules.txtednotifications

import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Push-уведомления сессий, ожидающие PushContentWorker; хранятся в приватном хранилище, чтобы
 * пережить процесс.
 */
object PushInbox {
    /**
     * Used both as the tag on every work request and as the prefix of each unique work name, so
     * cancelAllWorkByTag in clear reaches every session's flush.
     */
    private const val TAG = "push-inbox"

    /**
     * Guards the stored list only. HistoryStore calls in here under its own lock, so HistoryStore is
     * never called under this one.
     */
    private val lock = Any()

    /**
     * Turns a stored base64 secret into bytes; the same function is handed to PushContent.decode
     * as its base64 decoder.
     */
    private val base64 = { value: String -> Base64.decode(value, Base64.DEFAULT) }

    private fun prefs(context: Context) = context.getSharedPreferences("brileria-push-inbox", Context.MODE_PRIVATE)

    /**
     * Parses the stored array afresh on each call, so every caller gets its own mutable list; a
     * missing key reads as "[]" and gives an empty list, and each entry's data object is flattened
     * to a string map.
     */
    private fun pending(context: Context): MutableList<PendingPush> = synchronized(lock) {
        val items = JSONArray(prefs(context).getString("items", "[]"))
        MutableList(items.length()) { index ->
            val item = items.getJSONObject(index); val data = item.getJSONObject("data")
            PendingPush(item.getString("session"), data.keys().asSequence().associateWith { data.getString(it) })
        }
    }

    /**
     * Read-modify-write under one lock, so a concurrent receive and remove cannot overwrite each
     * other's edits; synchronized is reentrant, which lets pending take the same lock again
     * inside.
     */
    private fun update(context: Context, change: (MutableList<PendingPush>) -> Unit) = synchronized(lock) {
        val items = pending(context).also(change).map { JSONObject().put("session", it.session).put("data", JSONObject(it.data)) }
        prefs(context).edit().putString("items", JSONArray(items).toString()).commit()
    }

    /**
     * The push carries the session that is current when it arrives; if that session has changed by
     * flush time, flush's current check drops it unprocessed.
     */
    fun receive(context: Context, data: Map<String, String>) {
        val push = PendingPush(HistoryStore.currentSession(context), data)
        update(context) { items ->
            val index = items.indexOfFirst { it.key == push.key }
            if (index < 0) items.add(push) else items[index] = items[index].merge(push)
        }
        enqueue(context, push.session)
    }

    /**
     * Enqueues one flush for each session that still has stored entries; because enqueue uses
     * REPLACE, calling this while work is queued only restarts that work.
     */
    fun resume(context: Context) = pending(context).map { it.session }.distinct().forEach { enqueue(context, it) }

    /**
     * The stored list is emptied before the tagged work is cancelled, so a flush that starts after
     * the update finds no entries.
     */
    fun clear(context: Context) {
        update(context) { it.clear() }
        WorkManager.getInstance(context).cancelAllWorkByTag(TAG)
    }

    /** Delivers the session's pending pushes, oldest first; false when some are left to retry. */
    fun flush(context: Context, key: String, stopped: () -> Boolean): Boolean {
        // Entries held back by waiting are not passed on, so they stay stored, are not removed by
        // this flush and do not make its result false.
        val items = pending(context).filter { it.session == key && !waiting(context, it) }
        return PushBatch.deliver(
            items,
            stopped,
            current = { it.session == HistoryStore.currentSession(context) && !HistoryStore.handled(context, it.data) },
            process = { process(context, it) },
            remove = { push -> update(context) { items -> items.removeAll { it.key == push.key } } },
            failed = { Log.w("BrileriaNotifications", "Could not deliver a push; it stays queued") }
        )
    }

    /** An encrypted message to the user's session waits for its secret; configurePush resumes the inbox. */
    private fun waiting(context: Context, push: PendingPush) =
        push.data["kind"] != "fallback" && push.data["encrypted"] != "0" && secret(context, push) == null &&
            HistoryStore.session(context, push.data["u"].orEmpty()) == push.session

    /**
     * Null when no secret is stored for the push's user and session; otherwise the stored base64
     * string decoded to bytes.
     */
    private fun secret(context: Context, push: PendingPush) =
        PushKeyStore.read(context, push.data["u"].orEmpty(), push.session)?.let(base64)

    private fun process(context: Context, push: PendingPush) {
        val data = push.data
        // The current language is added to the data so PushContent.text can choose its wording; a
        // missing secret is passed as an empty byte array.
        val text = if (data["kind"] == "fallback") null else PushContent.text(
            data + ("language" to HistoryStore.language(context)),
            PushContent.decode(data, secret(context, push) ?: ByteArray(0), base64)
        )
        // Any push that yields no text, which includes every fallback push, goes to
        // HistoryStore.fallback instead of being presented.
        if (text == null) return HistoryStore.fallback(context, data)
        // time becomes null when st is missing or not a number; ct is preferred over t as the
        // title.
        val message = JSONObject().put("chatId", data["chatId"]).put("messageId", data["messageId"])
            .put("title", data["ct"] ?: data["t"]).put("body", text).put("time", data["st"]?.toLongOrNull()).put("preview", true)
        // A receipt is queued only when present returns true, and the module tests show present
        // can return true for the open chat without posting anything.
        if (HistoryStore.present(context, data["u"].orEmpty(), push.session, message)) ReceiptQueue.add(context, JSONObject(data))
    }

    private fun enqueue(context: Context, session: String) {
        // Tagged with TAG so that clear can cancel it along with every other session's flush.
        val work = OneTimeWorkRequest.Builder(PushContentWorker::class.java)
            .setInputData(Data.Builder().putString("key", session).build()).addTag(TAG).build()
        // Replacing a queued or retrying flush lets the new one deliver every pending push at once.
        WorkManager.getInstance(context).enqueueUniqueWork("$TAG:$session", ExistingWorkPolicy.REPLACE, work)
    }
}
