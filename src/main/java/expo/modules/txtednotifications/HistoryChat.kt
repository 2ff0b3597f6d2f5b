/*
 * Holds one chat's title, time cutoff, messages by id and deletion times by id.
 */
package expo.modules.txtednotifications

class HistoryChat(
  var title: String = "Brileria",
  var readThrough: Long = 0,
  val messages: MutableMap<String, HistoryMessage> = linkedMapOf(),
  val deleted: MutableMap<String, Long> = linkedMapOf()
)
