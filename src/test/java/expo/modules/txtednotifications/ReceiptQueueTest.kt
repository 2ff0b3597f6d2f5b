/*
 * Runs Robolectric tests against a local receipt server on port 8791 and checks what the receipt
 * queue posts to it and keeps in its preferences file. The first test covers the path from a
 * received push to a posted receipt. The second covers a failed post kept for later, sent by a
 * later resume, and a receipt dropped once a new session has started.
 */
package expo.modules.txtednotifications

import android.content.Context
import com.brileria.receipts.ReceiptServer
import expo.modules.txtednotifications.TestApp.USER
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReceiptQueueTest {
    /** The port of the manifest's receipt server address. */
    private fun server() = ReceiptServer(8791)

    /**
     * Counts every key in the preferences file that the queue persists to; the tests read it as
     * the number of receipts still waiting.
     */
    private fun stored(app: Context) = app.getSharedPreferences("brileria-receipts", Context.MODE_PRIVATE).all.size

    @Test
    fun aShownMessageSendsItsReceipt() {
        server().use { server ->
            val (app, session) = TestApp.start()

            TestApp.receive(app, TestApp.message("m1", "Привет", 1000))

            // Waits up to 10 seconds for the server's queue; on timeout poll gives null and the !!
            // throws, failing the test.
            val receipt = JSONObject(server.received.poll(10, TimeUnit.SECONDS)!!)
            // Compares all receipt fields at once as a map string: user and device from TestApp,
            // the started session, the message id, and the token that TestApp builds as
            // token-<id>.
            assertEquals("{user=u1, device=d1, session=$session, message=m1, token=token-m1}",
                receipt.keys().asSequence().associateWith(receipt::get).toString())
        }
    }

    @Test
    fun aFailedReceiptIsSentOnResumeAndAReplacedSessionsIsDropped() {
        val (app, _) = TestApp.start()
        ReceiptQueue.add(app, JSONObject(TestApp.message("m1", "Привет", 1000)))
        // No server is listening yet, so the post cannot succeed; the assertion below requires the
        // receipt to stay stored after resume's future completes.
        ReceiptQueue.resume(app).get()
        assertEquals(1, stored(app))

        server().use { server ->
            ReceiptQueue.resume(app).get()
            // A poll with no timeout is enough here, because resume's get() has already returned.
            assertEquals("m1", JSONObject(server.received.poll()!!).getString("message"))
        }
        ReceiptQueue.add(app, JSONObject(TestApp.message("m2", "Как дела?", 2000)))
        // Starts a session for device d2 after m2 was queued under the old session; the assertions
        // below require resume to discard that receipt without posting it.
        HistoryStore.start(app, USER, "d2", "ru")
        server().use { server ->
            ReceiptQueue.resume(app).get()
            assertNull(server.received.poll())
            assertEquals(0, stored(app))
        }
    }
}
