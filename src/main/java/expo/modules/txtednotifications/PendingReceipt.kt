package expo.modules.txtednotifications

/**
 * Подтверждение доставки: пользователь, устройство, сессия и сообщение,
 * а также токен.
 */
data class PendingReceipt(
    val user: String,
    val device: String,
    val session: String,
    val message: String,
    val token: String
) {
    /**
     * Matches the PendingPush.key format, so a receipt pairs with its push.
     */
    val key: String get() = "$session:$message"
}
