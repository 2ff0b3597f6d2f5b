/*
 * One stored message; a preview may overwrite a non-preview entry, not vice versa.
 */
package expo.modules.txtednotifications

data class HistoryMessage(
  val id: String,
  val text: String,
  val time: Long,
  val preview: Boolean
)
