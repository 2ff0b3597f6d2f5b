/*
 * Turns a push payload into decrypted JSON content and a notification text. decode either wraps
 * the plaintext fields or parses the sealed JSON, picks one envelope, base64-decodes it and opens
 * a NaCl box with the sender key and the caller's secret. text then combines that result with
 * payload fields such as type, language and mention.
 */
package expo.modules.txtednotifications

import com.iwebpp.crypto.TweetNaclFast
import org.json.JSONException
import org.json.JSONObject

/**
 * Вскрытие push-конверта. При неподходящих размерах ключей или отсутствии
 * нужных полей возвращается null; некорректный JSON приводит к исключению.
 */
object PushContent {
    fun open(cipher: ByteArray, nonce: ByteArray, sender: ByteArray, secret: ByteArray): ByteArray? {
        // Sizes match a NaCl box: a 16-byte authenticator, a 24-byte nonce and 32-byte keys.
        // Anything else yields null before the library is called.
        if (cipher.size < 16 || nonce.size != 24 || sender.size != 32 || secret.size != 32) return null
        return TweetNaclFast.Box(sender, secret).open(cipher, nonce)
    }

    /**
     * Незашифрованный push отдаёт текст из `text` или `fb`. Иначе из `sealed`
     * берётся конверт по ключу `pd` и вскрывается ключом отправителя `fromKey`.
     */
    @Throws(JSONException::class)
    fun decode(
        data: Map<String, String>,
        secret: ByteArray,
        base64: (String) -> ByteArray
    ): JSONObject? {
        if (data["encrypted"] == "0") {
            return JSONObject().put(
                "text",
                data["text"] ?: data["fb"].orEmpty()
            )
        }
        val raw = data["sealed"] ?: return null
        val box = JSONObject(raw).optJSONObject(data["pd"] ?: "") ?: return null
        val fromKey = data["fromKey"] ?: return null
        // A missing c or n field throws JSONException rather than returning null.
        val cipher = base64(box.getString("c"))
        val nonce = base64(box.getString("n"))
        val sender = base64(fromKey)
        val plain = open(cipher, nonce, sender, secret) ?: return null
        // The finally clears the decrypted bytes even when they are not valid JSON.
        return try {
            JSONObject(String(plain, Charsets.UTF_8))
        } finally {
            plain.fill(0)
        }
    }

    /** Текст уведомления; при mention=1 добавляется `👋 `, длина не больше 300 символов. */
    fun text(data: Map<String, String>, content: JSONObject?): String? {
        // A plaintext push without text falls back to the trimmed fb field, and a blank fb gives
        // null.
        if (data["encrypted"] == "0" && !data.containsKey("text")) {
            data["fb"]?.trim()?.takeIf { it.isNotEmpty() }?.let { return it.take(300) }
            return null
        }
        val type = data["type"] ?: "TEXT"
        val en = data["language"] == "en"
        val prefix = when (type) {
            "IMAGE" -> if (en) "📷 Photo" else "📷 Фото"
            "VIDEO" -> if (en) "🎬 Video" else "🎬 Видео"
            "VOICE" -> if (en) "🎤 Voice message" else "🎤 Голосовое сообщение"
            "FILE" -> if (en) "📎 File" else "📎 Файл"
            else -> null
        }
        var body = when {
            content?.optBoolean("round") == true ->
                if (en) "● Video message" else "● Видеосообщение"
            else -> {
                val caption = content?.optString("text")?.trim().orEmpty()
                when {
                    caption.isNotEmpty() && type == "TEXT" -> caption
                    // For example, IMAGE with caption hi in English gives 📷 hi, because only the
                    // emoji of the prefix is kept.
                    caption.isNotEmpty() ->
                        "${prefix?.substringBefore(' ').orEmpty()} $caption".trim()
                    // An encrypted push whose content could not be decoded gets no text at all.
                    content == null && data["encrypted"] != "0" -> null
                    else -> prefix
                }
            }
        } ?: return null
        if (data["mention"] == "1") {
            body = "👋 $body"
        }
        // The 300-character cut is applied after the mention marker, so the marker counts toward
        // it.
        return body.take(300)
    }
}
