/*
 * Robolectric tests of the notifications module and HistoryStore in a launched app. One drives the
 * module through Expo's JavaScript call path; the others call HistoryStore directly and read the
 * posted notifications, where each chat's notification has the tag chat_<chatId> and id 0.
 * Together they cover session checks, replacing the session on a new user or device, skipping the
 * open chat, silent redraws, and remove and clear guarded by session.
 */
package expo.modules.txtednotifications

import android.app.Notification
import com.brileria.app.MainActivity
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.txtednotifications.TestApp.DEVICE
import expo.modules.txtednotifications.TestApp.USER
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrileriaNotificationsModuleTest {
    /**
     * Builds the JSON shape that PushInbox.process passes to present; preview defaults to true.
     */
    private fun message(chat: String, id: String, time: Long, preview: Boolean = true) =
        JSONObject().put("chatId", chat).put("messageId", id).put("title", "Chat").put("body", "text $id").put("time", time).put("preview", preview)

    /**
     * Asks whether message id in chat c1 at time 1000 is already handled, using the push data's
     * field names.
     */
    private fun handled(id: String) = HistoryStore.handled(RuntimeEnvironment.getApplication(), mapOf("chatId" to "c1", "messageId" to id, "st" to "1000"))

    @Test
    fun javaScriptRunsTheSession() {
        val app = TestApp.launch()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val js = (activity.get().reactActivityDelegate as ReactActivityDelegateWrapper).appContext
        fun call(name: String, vararg args: Any?) = js.callFunction("BrileriaNotifications", name, *args)

        // start returns a session ID, and session reports it only for the same user.
        val session = call("start", USER, DEVICE, "ru") as String
        assertEquals(session, call("session", USER))
        assertNull(call("session", "u2"))
        // configurePush refuses any session that is not the user's current one.
        assertEquals(false, call("configurePush", USER, "another", "key"))
        assertEquals(true, call("configurePush", USER, session, "key"))
        HistoryStore.present(app, USER, session, message("c1", "m1", 1000))
        assertNotNull(TestApp.notifications(app).getNotification("chat_c1", 0))
        call("clear", "c1", session)
        assertNull(TestApp.notifications(app).getNotification("chat_c1", 0))

        // foreground is already true through the module's foreground hook, and pausing the
        // activity fires the background hook.
        assertTrue(HistoryStore.foreground)
        call("setOpenChat", "c1")
        assertEquals("c1", HistoryStore.openChat)
        activity.pause()
        assertFalse(HistoryStore.foreground)

        // Once the session is stopped, session returns null even for its own user.
        call("stop")
        assertNull(call("session", USER))
    }

    @Test
    fun startWithAnotherUserOrDeviceDropsEverything() {
        val (app, session) = TestApp.start()
        HistoryStore.present(app, USER, session, message("c1", "m1", 1000))

        // Restarting with the same user and device keeps the session, its handled messages, the
        // push secret and the notification, even with a new language.
        assertEquals(session, HistoryStore.start(app, USER, DEVICE, "en"))
        assertTrue(handled("m1"))
        assertNotNull(PushKeyStore.read(app, USER, session))
        assertNotNull(TestApp.notifications(app).getNotification("chat_c1", 0))

        // A new device replaces the session and drops handled state, secrets and notifications; a
        // new user then yields yet another session.
        val next = HistoryStore.start(app, USER, "d2", "ru")
        assertNotEquals(session, next)
        assertFalse(handled("m1"))
        assertNull(PushKeyStore.read(app, USER, session))
        assertNull(TestApp.notifications(app).getNotification("chat_c1", 0))
        assertNotEquals(next, HistoryStore.start(app, "u2", "d2", "ru"))
    }

    @Test
    fun presentSkipsTheOpenChatAndRedrawsAShownOneSilently() {
        val (app, session) = TestApp.start()
        // With the app in the foreground and c1 open, present returns true yet posts nothing and
        // leaves m1 unhandled, so a later push can still show it.
        HistoryStore.foreground = true
        HistoryStore.openChat = "c1"

        assertTrue(HistoryStore.present(app, USER, session, message("c1", "m1", 1000)))
        assertNull(TestApp.notifications(app).getNotification("chat_c1", 0))
        assertFalse(handled("m1"))

        HistoryStore.openChat = "c2"
        // The preview-less version alerts normally; the same message with a preview then redraws
        // with FLAG_ONLY_ALERT_ONCE, so the upgrade does not alert again.
        HistoryStore.present(app, USER, session, message("c1", "m1", 1000, preview = false))
        assertEquals(0, TestApp.notifications(app).getNotification("chat_c1", 0).flags and Notification.FLAG_ONLY_ALERT_ONCE)
        HistoryStore.present(app, USER, session, message("c1", "m1", 1000))
        assertNotEquals(0, TestApp.notifications(app).getNotification("chat_c1", 0).flags and Notification.FLAG_ONLY_ALERT_ONCE)
    }

    @Test
    fun removeAndClearRespectTheSession() {
        val (app, session) = TestApp.start()
        HistoryStore.present(app, USER, session, message("c1", "m1", 1000))
        HistoryStore.present(app, USER, session, message("c1", "m2", 2000))
        fun text() = TestApp.notifications(app).getNotification("chat_c1", 0)?.extras?.getCharSequence(Notification.EXTRA_BIG_TEXT)

        // The wrong session leaves the chat untouched; the right one removes m2 and redraws the
        // notification with only m1.
        HistoryStore.remove(app, "c1", "m2", "another")
        assertEquals("text m1\ntext m2", text())
        HistoryStore.remove(app, "c1", "m2", session)
        assertEquals("text m1", text())

        // clear with a null chat is ignored under the wrong session; under the right one it
        // cancels the chat's notification.
        HistoryStore.clear(app, null, "another")
        assertEquals("text m1", text())
        HistoryStore.clear(app, null, session)
        assertNull(text())
    }
}
