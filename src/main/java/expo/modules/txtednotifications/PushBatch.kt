package expo.modules.txtednotifications

/**
 * Последовательно обрабатывает пачку push: актуальные обрабатываются, затем
 * удаляются; неактуальные удаляются без обработки; при ошибке элемент остаётся.
 */
object PushBatch {
    fun deliver(
        items: List<PendingPush>,
        stopped: () -> Boolean,
        current: (PendingPush) -> Boolean,
        process: (PendingPush) -> Unit,
        remove: (PendingPush) -> Unit,
        failed: () -> Unit
    ): Boolean {
        var containsFailure = false
        items.forEach { item ->
            if (stopped()) return false
            try {
                if (current(item)) process(item)
                // Runs for stale items too; if process throws, the item is kept.
                remove(item)
            } catch (e: Exception) {
                containsFailure = true
                failed()
            }
        }
        return !containsFailure
    }
}
