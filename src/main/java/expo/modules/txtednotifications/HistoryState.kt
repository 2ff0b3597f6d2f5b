/*
 * Keeps notification history per chat and decides which incoming messages are new. Anything timed
 * at or before the global or per-chat readThrough counts as handled. Trimming and clearing raise
 * those cutoffs so that dropped messages cannot come back. ordered and title read what is stored,
 * for display.
 */
package expo.modules.txtednotifications

class HistoryState(
  var userId: String = "",
  var deviceId: String = "",
  var session: String = "",
  var language: String = "ru",
  var readThrough: Long = 0,
  val chats: MutableMap<String, HistoryChat> = linkedMapOf()
) {
  /**
   * True when no further handling is needed: the message is at or below either cutoff, marked
   * deleted, or already stored as a preview.
   */
  fun handled(chatId: String, id: String, time: Long): Boolean {
    val chat = chats[chatId]
    if (time <= maxOf(readThrough, chat?.readThrough ?: 0L)) return true
    if (chat?.deleted?.containsKey(id) == true) return true
    val message = chat?.messages?.get(id)
    return message != null && message.preview
  }

  /**
   * Returns null when nothing changes, true for a new id, and false when a preview replaces a
   * stored non-preview entry.
   */
  fun add(
    chatId: String,
    title: String,
    message: HistoryMessage
  ): Boolean? {
    val chat = chats.getOrPut(chatId) { HistoryChat() }
    if (message.time <= maxOf(readThrough, chat.readThrough) || chat.deleted.containsKey(message.id)) {
      return null
    }
    val old = chat.messages[message.id]
    if (old != null && (old.preview || !message.preview)) return null
    // The title follows the newest message, and ties count as newest.
    if (message.time >= (chat.messages.values.maxOfOrNull { it.time } ?: 0L)) {
      chat.title = title
    }
    // A replacement keeps the first-seen time, so ordering and trimming stay stable.
    chat.messages[message.id] = message.copy(
      time = old?.time ?: message.time
    )
    // Caps the chat at 100 messages by evicting the oldest; raising readThrough to its time stops
    // it being re-added.
    while (chat.messages.size > 100) {
      val value = chat.messages.values.minByOrNull { it.time } ?: break
      chat.messages.remove(value.id)
      chat.readThrough = maxOf(chat.readThrough, value.time)
    }
    return old == null
  }

  /**
   * With no chat id, marks the id deleted in every chat holding it; returns the chats whose
   * messages actually changed.
   */
  fun remove(chatId: String?, id: String, at: Long): Set<String> {
    val targets =
      if (!chatId.isNullOrEmpty()) listOf(chatId)
      else chats.filterValues { id in it.messages }.keys.toList()
    val changed = mutableListOf<String>()
    for (target in targets) {
      val chat = chats.getOrPut(target) { HistoryChat() }
      chat.deleted[id] = at
      // Deletion records are capped at 1000; the evicted time becomes the cutoff, so that id stays
      // rejected.
      while (chat.deleted.size > 1000) {
        val old = chat.deleted.entries.minByOrNull { it.value } ?: break
        chat.deleted.remove(old.key)
        chat.readThrough = maxOf(chat.readThrough, old.value)
      }
      if (chat.messages.remove(id) != null) changed.add(target)
    }
    return changed.toSet()
  }

  fun clearChat(chatId: String, at: Long) {
    val chat = chats.getOrPut(chatId) { HistoryChat() }
    chat.readThrough = maxOf(
      chat.readThrough,
      chat.messages.values.maxOfOrNull { it.time } ?: 0L,
      at
    )
    chat.messages.clear()
    chat.deleted.clear()
  }

  fun clearAll(at: Long) {
    readThrough = maxOf(
      readThrough,
      chats.values.flatMap { it.messages.values }.maxOfOrNull { it.time } ?: 0L,
      at
    )
    chats.clear()
  }

  fun ordered(chatId: String): List<HistoryMessage> =
    chats[chatId]?.messages?.values?.sortedWith(
      compareBy<HistoryMessage> { it.time }.thenBy { it.id }
    ) ?: emptyList()

  fun title(chatId: String): String {
    val chat = chats[chatId] ?: return "Brileria"
    val count = chat.messages.size
    if (count < 2) return chat.title
    // Russian plural by count: 21 gives новое сообщение, 23 gives новых сообщения, 12 gives новых
    // сообщений.
    return if (language == "en") {
      "${chat.title} · $count new messages"
    } else {
      "${chat.title} · $count ${if (count % 100 in 11..14) "новых сообщений" else when (count % 10) {
        1 -> "новое сообщение"
        2, 3, 4 -> "новых сообщения"
        else -> "новых сообщений"
      }}"
    }
  }
}
