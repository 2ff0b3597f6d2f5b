// Stand-in for expo-notifications' NotificationContent (not served here).
package expo.modules.notifications.notifications.model

import org.json.JSONObject

/**
 * Keeps only title, text, body, auto-dismiss, colour and badge; expo-notifications' content also
 * holds subtitle, sound and priority.
 */
class NotificationContent private constructor() {
  var title: String? = null; private set
  var text: String? = null; private set
  var body: JSONObject? = null; private set
  var autoDismiss = true; private set
  var color: Int? = null; private set
  var badgeCount: Int? = null; private set

  class Builder {
    private val content = NotificationContent()

    fun setTitle(title: String?) = apply { content.title = title }

    fun setText(text: String?) = apply { content.text = text }

    fun setBody(body: JSONObject?) = apply { content.body = body }

    fun setAutoDismiss(autoDismiss: Boolean) = apply { content.autoDismiss = autoDismiss }

    fun setColor(color: Int?) = apply { content.color = color }

    fun setBadgeCount(badgeCount: Int?) = apply { content.badgeCount = badgeCount }

    fun build() = content
  }
}
