// Stand-in for expo-notifications' category store (not served here). The app defines no
// notification categories, so it holds none.
package expo.modules.notifications.service.delegates

import android.content.Context

class SharedPreferencesNotificationCategoriesStore(context: Context)
