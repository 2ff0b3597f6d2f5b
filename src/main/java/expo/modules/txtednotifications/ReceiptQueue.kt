/*
 * Persists delivery receipts in shared preferences, one JSON body per receipt key, and posts them
 * to the URL from the manifest's meta-data on a single background thread. add stores a receipt
 * only when HistoryStore returns a receipt session for the push's user and device, then starts a
 * send pass. Each pass walks every stored receipt and deletes those whose session is no longer
 * current as well as those the server accepted.
 */
package expo.modules.txtednotifications

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.Future
import org.json.JSONObject

/**
 * Подтверждения доставки, по одному на сессию и сообщение; хранятся до успешной отправки на сервер
 * подтверждений, адрес которого задан в манифесте.
 */
object ReceiptQueue {
    /** Sends off the caller's thread, one receipt at a time and outside HistoryStore's lock. */
    private val sender = Executors.newSingleThreadExecutor()

    private fun prefs(context: Context) = context.getSharedPreferences("brileria-receipts", Context.MODE_PRIVATE)

    /**
     * Storing under receipt.key means a second add with the same key replaces the first rather
     * than adding another receipt.
     */
    fun add(context: Context, data: JSONObject) {
        val user = data.optString("u"); val device = data.optString("pd")
        // When HistoryStore returns no receipt session, nothing is stored or sent.
        val session = HistoryStore.receiptSession(context, user, device) ?: return
        val receipt = PendingReceipt(user, device, session, data.optString("messageId"), data.optString("rt"))
        val body = JSONObject().put("user", receipt.user).put("device", receipt.device).put("session", receipt.session)
            .put("message", receipt.message).put("token", receipt.token)
        prefs(context).edit().putString(receipt.key, body.toString()).commit()
        resume(context)
    }

    /**
     * Submits a send pass and returns its Future so callers can wait on it; only the application
     * context is captured, so the queued task holds no activity.
     */
    fun resume(context: Context): Future<*> = context.applicationContext.let { app -> sender.submit { send(app) } }

    fun clear(context: Context) {
        prefs(context).edit().clear().commit()
    }

    private fun send(context: Context) {
        val url = URL(context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("expo.modules.txtednotifications.RECEIPT_URL"))
        prefs(context).all.forEach { (key, value) ->
            val receipt = JSONObject(value as String)
            // A receipt of a replaced session is dropped unsent; a failed one waits for the next add or resume.
            val current = HistoryStore.receiptSession(context, receipt.getString("user"), receipt.getString("device"))
            // Because of the short-circuit, a receipt whose session changed is never posted; a
            // current receipt is removed only when post returns true.
            if (current != receipt.getString("session") || post(url, receipt)) prefs(context).edit().remove(key).commit()
        }
    }

    /**
     * True only for a 2xx status. Connect, write and read failures surface as IOException and
     * become false, and disconnect runs in either case.
     */
    private fun post(url: URL, receipt: JSONObject): Boolean = try {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(receipt.toString().toByteArray(Charsets.UTF_8)) }
            connection.responseCode in 200..299
        } finally {
            connection.disconnect()
        }
    } catch (error: IOException) {
        Log.w("BrileriaNotifications", "Could not send a delivery receipt", error)
        false
    }
}
