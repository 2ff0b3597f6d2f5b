// Stand-in for expo-notifications' Notification (not served here).
package expo.modules.notifications.notifications.model

import java.util.Date

class Notification(val notificationRequest: NotificationRequest, val date: Date)
