package expo.modules.txtednotifications

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.messaging.RemoteMessage
import com.iwebpp.crypto.TweetNaclFast
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Android's, Firebase's and the server's parts around push handling. */
object TestApp {
    const val USER = "u1"
    const val DEVICE = "d1"
    private val recipient = TweetNaclFast.Box.keyPair()
    private val sender = TweetNaclFast.Box.keyPair()

    private fun base64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    /** Starts the app as Android does, its startup provider initializing WorkManager, with no session. */
    fun launch(): Application {
        val app = RuntimeEnvironment.getApplication()
        // Android names the app's default process after its package; WorkManager runs work only there.
        app.applicationInfo.processName = app.packageName
        // Each test's application runs in a new process: no WorkManager and no started initializers yet.
        for ((type, name) in listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance", AppInitializer::class.java to "sInstance")) {
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.brileria.app.androidx-startup")
        return app.also { HistoryStore.stop(it); HistoryStore.foreground = false }
    }

    /** Launches the app and starts a session; configured, it holds the session's push secret. */
    fun start(configured: Boolean = true): Pair<Application, String> {
        val app = launch()
        val session = HistoryStore.start(app, USER, DEVICE, "ru")
        if (configured) configure(app, session)
        return app to session
    }

    fun configure(app: Context, session: String) = HistoryStore.configurePush(app, USER, session, base64(recipient.secretKey))

    /** A message push as the server sends it, its content sealed to this device. */
    fun message(id: String, text: String, time: Long, chat: String = "c1"): Map<String, String> {
        val nonce = TweetNaclFast.randombytes(24)
        val cipher = TweetNaclFast.Box(recipient.publicKey, sender.secretKey).box(JSONObject().put("text", text).toString().toByteArray(), nonce)
        val sealed = JSONObject().put(DEVICE, JSONObject().put("c", base64(cipher)).put("n", base64(nonce)))
        return mapOf("kind" to "msg", "u" to USER, "pd" to DEVICE, "chatId" to chat, "messageId" to id, "ct" to "Chat",
            "st" to "$time", "rt" to "token-$id", "fromKey" to base64(sender.publicKey), "sealed" to sealed.toString())
    }

    /** Firebase hands the push to the app's messaging service; then the inbox's work is awaited. */
    fun receive(app: Context, data: Map<String, String>) {
        send(data)
        await { inbox(app) == "[]" }
    }

    fun send(data: Map<String, String>) = Robolectric.buildService(BrileriaMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("test").setData(data).build())

    fun await(done: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("the push inbox's work did not finish")
    }

    fun inbox(app: Context) = app.getSharedPreferences("brileria-push-inbox", Context.MODE_PRIVATE).getString("items", "[]")

    fun notifications(app: Context) = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
}
