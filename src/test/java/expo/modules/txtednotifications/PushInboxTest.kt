/*
 * End-to-end tests of push handling through TestApp. Pushes go into PushInbox and come out as chat
 * notifications, fallback lines and deletions, while other kinds reach Expo's own handler. The
 * checks read the extras of the notifications the notification manager holds.
 */
package expo.modules.txtednotifications

import android.app.Notification
import androidx.work.WorkInfo
import androidx.work.WorkManager
import expo.modules.txtednotifications.TestApp.DEVICE
import expo.modules.txtednotifications.TestApp.USER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushInboxTest {
    /**
     * Reads one extra of a posted notification as a string, or null when it is absent.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun messagePushesShowTheChatsNotification() {
        val (app, _) = TestApp.start()

        TestApp.receive(app, TestApp.message("m1", "Привет", 1000))
        TestApp.receive(app, TestApp.message("m2", "Как дела?", 2000))
        // Not this user's session: dropped without a notification.
        TestApp.receive(app, TestApp.message("x1", "Чужое", 3000, chat = "c2") + ("u" to "u2"))

        val notification = TestApp.notifications(app).getNotification("chat_c1", 0)
        // Two messages in c1 give the count title, the latest as the text and both lines in the
        // big text; the other user's push adds no notification.
        assertEquals("Chat · 2 новых сообщения", notification.text(Notification.EXTRA_TITLE))
        assertEquals("Как дела?", notification.text(Notification.EXTRA_TEXT))
        assertEquals("Привет\nКак дела?", notification.text(Notification.EXTRA_BIG_TEXT))
        assertEquals(1, TestApp.notifications(app).allNotifications.size)
    }

    @Test
    fun anEncryptedPushWaitsForItsSessionsSecret() {
        // configured = false starts a session with no push secret, so the encrypted push stays
        // stored while its work still succeeds.
        val (app, session) = TestApp.start(configured = false)

        TestApp.send(TestApp.message("m1", "Привет", 1000))
        // Every push-inbox work request succeeds, yet the entry remains, because flush skipped it
        // rather than failing.
        TestApp.await {
            WorkManager.getInstance(app).getWorkInfosByTag("push-inbox").get().let { work ->
                work.isNotEmpty() && work.all { it.state == WorkInfo.State.SUCCEEDED }
            }
        }
        assertNotEquals("[]", TestApp.inbox(app))

        // Configuring the secret resumes the inbox, and the push counts as delivered once the
        // stored list is back to "[]".
        TestApp.configure(app, session)
        TestApp.await { TestApp.inbox(app) == "[]" }

        assertEquals("Привет", TestApp.notifications(app).getNotification("chat_c1", 0).text(Notification.EXTRA_TEXT))
    }

    @Test
    fun fallbackPushShowsTheSenderAndItsText() {
        val (app, _) = TestApp.start()
        val push = mapOf("kind" to "fallback", "u" to USER, "pd" to DEVICE, "messageId" to "m1", "sn" to "Анна")

        // With fb the fallback shows the sender and that text; without fb it shows the sender and
        // the generic Russian line.
        TestApp.receive(app, push + mapOf("chatId" to "c1", "fb" to "Фото"))
        TestApp.receive(app, push + mapOf("chatId" to "c2"))

        assertEquals("Анна: Фото", TestApp.notifications(app).getNotification("chat_c1", 0).text(Notification.EXTRA_TEXT))
        assertEquals("Анна: Новое сообщение", TestApp.notifications(app).getNotification("chat_c2", 0).text(Notification.EXTRA_TEXT))
    }

    @Test
    fun deletePushRedrawsOrCancelsTheChatsNotification() {
        val (app, _) = TestApp.start()
        TestApp.receive(app, TestApp.message("m1", "Привет", 1000))
        TestApp.receive(app, TestApp.message("m2", "Как дела?", 2000))
        // A del push for m2 redraws c1 with only m1 and the plain title, and deleting m1 as well
        // cancels the notification.
        val delete = mapOf("kind" to "del", "u" to USER, "chatId" to "c1")

        TestApp.receive(app, delete + ("messageId" to "m2"))
        val notification = TestApp.notifications(app).getNotification("chat_c1", 0)
        assertEquals("Chat", notification.text(Notification.EXTRA_TITLE))
        assertEquals("Привет", notification.text(Notification.EXTRA_BIG_TEXT))

        TestApp.receive(app, delete + ("messageId" to "m1"))
        assertNull(TestApp.notifications(app).getNotification("chat_c1", 0))
    }

    @Test
    fun otherPushesGoOnToExpo() {
        val app = TestApp.launch()

        // A push of another kind bypasses the chat history and is posted as a single notification
        // with its own title and body.
        TestApp.receive(app, mapOf("kind" to "call", "title" to "Звонок", "body" to "Анна"))

        val notification = TestApp.notifications(app).allNotifications.single()
        assertEquals("Звонок", notification.text(Notification.EXTRA_TITLE))
        assertEquals("Анна", notification.text(Notification.EXTRA_TEXT))
    }
}
