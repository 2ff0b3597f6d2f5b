/*
 * Tests PushContent. decode opens the NaCl box addressed to one device in a sealed map, and text
 * turns a message and its type into the line a notification shows, in Russian unless the data says
 * "en".
 */
package expo.modules.txtednotifications

import com.iwebpp.crypto.TweetNaclFast
import java.util.Base64
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class PushContentTest {
    /**
     * New random key pairs for each test instance; box seals with the sender's secret key and, by
     * default, the recipient's public key.
     */
    private val recipient = TweetNaclFast.Box.keyPair()
    private val sender = TweetNaclFast.Box.keyPair()
    private val base64: (String) -> ByteArray = Base64.getDecoder()::decode

    private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    /**
     * Push data for device d1, holding the sender's public key and a JSON map from device ID to
     * box, the shape decode is given here.
     */
    private fun sealed(box: JSONObject) = mapOf("pd" to "d1", "fromKey" to encode(sender.publicKey), "sealed" to JSONObject().put("d1", box).toString())

    private fun box(plain: String, key: ByteArray = recipient.publicKey): JSONObject {
        val nonce = TweetNaclFast.randombytes(24)
        return JSONObject().put("c", encode(TweetNaclFast.Box(key, sender.secretKey).box(plain.toByteArray(), nonce))).put("n", encode(nonce))
    }

    @Test
    fun decodeOpensOnlyAnAuthenticBoxWithKeysOfTheRightSize() {
        // Unencrypted data needs no key, and its fb text comes back as the content's text.
        assertEquals("hi", PushContent.decode(mapOf("encrypted" to "0", "fb" to "hi"), ByteArray(0), base64)!!.getString("text"))
        assertEquals("hi", PushContent.decode(sealed(box("""{"text":"hi"}""")), recipient.secretKey, base64)!!.getString("text"))
        // A key of the wrong size, a box sealed for another public key and a missing sender key
        // each give null; a box without its nonce throws JSONException instead.
        assertNull(PushContent.decode(sealed(box("""{"text":"hi"}""")), ByteArray(16), base64))
        assertNull(PushContent.decode(sealed(box("""{"text":"hi"}""", key = sender.publicKey)), recipient.secretKey, base64))
        assertNull(PushContent.decode(sealed(box("x")) - "fromKey", recipient.secretKey, base64))
        assertThrows(JSONException::class.java) {
            PushContent.decode(sealed(box("x").apply { remove("n") }), recipient.secretKey, base64)
        }
    }

    @Test
    fun textDescribesTheMessage() {
        fun text(data: Map<String, String>, content: String?) = PushContent.text(data, content?.let(::JSONObject))

        // Text is trimmed. Media types get an icon and a localized label, a file shows its name,
        // and a round video gets the video-message label in place of its text.
        assertEquals("Привет", text(emptyMap(), """{"text":" Привет "}"""))
        assertEquals("📷 Фото", text(mapOf("type" to "IMAGE"), "{}"))
        assertEquals("🎤 Voice message", text(mapOf("type" to "VOICE", "language" to "en"), "{}"))
        assertEquals("📎 отчёт", text(mapOf("type" to "FILE"), """{"text":"отчёт"}"""))
        assertEquals("● Видеосообщение", text(mapOf("type" to "VIDEO"), """{"round":true,"text":"x"}"""))
        // Without content, unencrypted data falls back to the trimmed fb, and a blank fb gives
        // null.
        assertNull(text(emptyMap(), null))
        assertEquals("Запасной", text(mapOf("encrypted" to "0", "fb" to " Запасной "), null))
        assertNull(text(mapOf("encrypted" to "0", "fb" to " "), null))
        // A mention is prefixed with a waving hand, and the result is capped at 300 characters.
        val mention = text(mapOf("mention" to "1"), JSONObject().put("text", "a".repeat(400)).toString())!!
        assertEquals(300, mention.length)
        assertEquals("👋 aaa", mention.take(6))
    }
}
