// Stand-in for expo-notifications' NotificationContent (not served here).
package expo.modules.notifications.notifications.model

import org.json.JSONObject

class NotificationContent private constructor(
  val title: String?,
  val text: String?,
  val body: JSONObject?,
  val autoDismiss: Boolean,
  val color: Int?,
  val badgeCount: Int?
) {
  class Builder {
    private var title: String? = null
    private var text: String? = null
    private var body: JSONObject? = null
    private var autoDismiss = true
    private var color: Int? = null
    private var badgeCount: Int? = null

    fun setTitle(title: String?) = apply { this.title = title }

    fun setText(text: String?) = apply { this.text = text }

    fun setBody(body: JSONObject?) = apply { this.body = body }

    fun setAutoDismiss(autoDismiss: Boolean) = apply { this.autoDismiss = autoDismiss }

    fun setColor(color: Int?) = apply { this.color = color }

    fun setBadgeCount(badgeCount: Int?) = apply { this.badgeCount = badgeCount }

    fun build() = NotificationContent(title, text, body, autoDismiss, color, badgeCount)
  }
}
