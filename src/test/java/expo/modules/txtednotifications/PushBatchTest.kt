/*
 * Tests PushBatch.deliver on three pushes of session s1, one stale, one whose processing throws
 * and one that succeeds, and checks PendingPush.merge.
 */
package expo.modules.txtednotifications

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PushBatchTest {
    private val pushes = listOf("stale", "fails", "ok").map { PendingPush("s1", mapOf("messageId" to it)) }
    private val processed = mutableListOf<String>()
    private val removed = mutableListOf<String>()
    private var failures = 0

    /**
     * current rejects only "stale" and process throws for "fails"; each callback records keys so
     * their order can be checked.
     */
    private fun deliver(stopped: () -> Boolean = { false }) = PushBatch.deliver(
        pushes,
        stopped,
        current = { it.data["messageId"] != "stale" },
        process = { if (it.data["messageId"] == "fails") error("broken") else processed.add(it.key) },
        remove = { removed.add(it.key) },
        failed = { failures++ }
    )

    @Test
    fun staleItemsAreRemovedUnprocessedAndFailuresKept() {
        // false because "fails" stays queued: "stale" is removed without being processed, "ok" is
        // removed after processing, and the failure is reported once.
        assertFalse(deliver())

        assertEquals(listOf("s1:ok"), processed)
        assertEquals(listOf("s1:stale", "s1:ok"), removed)
        assertEquals(1, failures)
    }

    @Test
    fun aStoppedBatchEndsEarly() {
        var calls = 0

        // stopped is false on its first call and true afterwards, so only "stale" is handled
        // before deliver stops and returns false.
        assertFalse(deliver { calls++ > 0 })

        assertEquals(listOf("s1:stale"), removed)
        assertTrue(processed.isEmpty())
    }

    @Test
    fun mergeKeepsEarlierFieldsThatTheNewerPushLeavesEmpty() {
        // The merge keeps the earlier session and the earlier sn, because the newer sn is empty,
        // and takes the newer t.
        val merged = PendingPush("s1", mapOf("messageId" to "m1", "sn" to "Анна", "t" to "old"))
            .merge(PendingPush("s2", mapOf("messageId" to "m1", "sn" to "", "t" to "new")))

        assertEquals(PendingPush("s1", mapOf("messageId" to "m1", "sn" to "Анна", "t" to "new")), merged)
    }
}
