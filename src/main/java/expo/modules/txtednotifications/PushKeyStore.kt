/*
 * Keeps one push secret per user and session in private shared preferences under the key
 * "user:session". read returns null when none is stored, write overwrites, and clear drops every
 * secret; each write commits synchronously.
 */
package expo.modules.txtednotifications

import android.content.Context

/**
 * Секрет push-уведомлений (base64 32-байтового ключа) для сессии пользователя, в приватном
 * хранилище приложения.
 */
object PushKeyStore {
    private fun prefs(context: Context) = context.getSharedPreferences("brileria-push-keys", Context.MODE_PRIVATE)

    fun write(context: Context, user: String, session: String, secret: String) {
        prefs(context).edit().putString("$user:$session", secret).commit()
    }

    fun read(context: Context, user: String, session: String): String? = prefs(context).getString("$user:$session", null)

    fun clear(context: Context) {
        prefs(context).edit().clear().commit()
    }
}
