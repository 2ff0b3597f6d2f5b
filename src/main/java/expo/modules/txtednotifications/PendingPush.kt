package expo.modules.txtednotifications

/**
 * Payload пуш-уведомления, ожидающий обработки.
 * Функция [merge] не трогает [session], а [key] означает «сообщение конкретной сессии».
 */
data class PendingPush(val session: String, val data: Map<String, String>) {
    val key: String get() = "$session:${data["messageId"]}"

    fun merge(next: PendingPush): PendingPush {
        // Empty values from the newer push are dropped, so they never erase earlier fields.
        val nonEmpty = next.data.filterValues { it.isNotEmpty() }
        return copy(data = data + nonEmpty)
    }
}
