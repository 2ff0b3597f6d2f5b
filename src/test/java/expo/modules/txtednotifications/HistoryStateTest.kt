/*
 * Unit tests of HistoryState's per-chat message history. They pin down which messages are skipped
 * or upgraded, eviction beyond 100 messages per chat, tombstones left by removal, readThrough
 * marks raised by clears, and the localized chat title.
 */
package expo.modules.txtednotifications

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HistoryStateTest {
    private fun message(id: String, time: Long, preview: Boolean = true) = HistoryMessage(id, "text $id", time, preview)

    @Test
    fun handledAndAddAgreeOnSkipsAndUpgrades() {
        // With readThrough 100, a message at time 100 or earlier counts as handled, and add
        // rejects it with null.
        val state = HistoryState(readThrough = 100)
        assertTrue(state.handled("c1", "old", 100))
        assertNull(state.add("c1", "Chat", message("old", 100)))

        // add returns true for a new message, null when nothing changes and false when a preview
        // upgrade redraws an existing one; a preview-less message is not yet handled, so a preview
        // version can still replace it.
        assertEquals(true, state.add("c1", "Chat", message("m1", 200, preview = false)))
        assertFalse(state.handled("c1", "m1", 200))
        assertNull(state.add("c1", "Chat", message("m1", 300, preview = false)))
        assertEquals(false, state.add("c1", "Renamed", message("m1", 300)))
        // The upgrade keeps the original time of 200 rather than the later 300.
        assertEquals(200L, state.chats["c1"]!!.messages["m1"]!!.time)
        assertTrue(state.handled("c1", "m1", 200))
        assertNull(state.add("c1", "Chat", message("m1", 400)))
        // The title follows the newest message only.
        state.add("c1", "Older", message("m0", 150))
        assertEquals("Renamed", state.chats["c1"]!!.title)
    }

    @Test
    fun evictionRaisesTheChatsReadThrough() {
        val state = HistoryState()
        // 101 messages at times 1 to 101 evict the oldest at time 1, which leaves 100 messages,
        // raises the chat's readThrough to 1 and makes a late message at time 1 be rejected.
        for (time in 1L..101L) state.add("c1", "Chat", message("m$time", time))

        assertEquals(100, state.chats["c1"]!!.messages.size)
        assertEquals(1L, state.chats["c1"]!!.readThrough)
        assertNull(state.add("c1", "Chat", message("late", 1)))
    }

    @Test
    fun removeLeavesTombstonesAndClearsRaiseReadThrough() {
        val state = HistoryState()
        state.add("c1", "Chat", message("m1", 10))
        state.add("c2", "Chat", message("m1", 20))

        // remove with a null chat takes the ID out of every chat that holds it and returns those
        // chats; an unknown chat gives an empty set but still records a tombstone that blocks the
        // message later.
        assertEquals(setOf("c1", "c2"), state.remove(null, "m1", 30))
        assertEquals(emptySet<String>(), state.remove("c3", "m9", 30))
        assertTrue(state.handled("c3", "m9", 40))
        assertNull(state.add("c3", "Chat", message("m9", 40)))

        state.add("c1", "Chat", message("m2", 50))
        // clearChat at 45 raises readThrough to 50, the newest message's time, rather than to 45,
        // and drops the chat's tombstones.
        state.clearChat("c1", 45)
        assertEquals(50L, state.chats["c1"]!!.readThrough)
        assertTrue(state.chats["c1"]!!.deleted.isEmpty())
        state.add("c2", "Chat", message("m3", 60))
        // clearAll at 55 likewise takes the newest time across all chats, 60, and empties them
        // all.
        state.clearAll(55)
        assertEquals(60L, state.readThrough)
        assertTrue(state.chats.isEmpty())
    }

    @Test
    fun titleCountsNewMessagesInTheUsersLanguage() {
        // Builds a state with count messages in c1 and returns that chat's title.
        fun title(count: Int, language: String = "ru") = HistoryState(language = language).apply {
            for (time in 1L..count) add("c1", "Chat", message("m$time", time))
        }.title("c1")

        // An empty state gives the app name and one message gives the bare chat title; more
        // messages add a count, which in Russian takes a different plural form for 2, 5, 11 and
        // 21.
        assertEquals("Brileria", HistoryState().title("c1"))
        assertEquals("Chat", title(1))
        assertEquals("Chat · 2 new messages", title(2, "en"))
        assertEquals("Chat · 2 новых сообщения", title(2))
        assertEquals("Chat · 5 новых сообщений", title(5))
        assertEquals("Chat · 11 новых сообщений", title(11))
        assertEquals("Chat · 21 новое сообщение", title(21))
    }
}
