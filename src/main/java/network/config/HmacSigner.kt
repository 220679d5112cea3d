/*
 * Computes an HMAC-SHA256 of the given bytes with a key decoded by KeyCodec and returns it as
 * uppercase hex, 64 characters for the 32-byte digest.
 */
package network.config

import com.probe.sdk.common.KeyCodec
import app.logging.ExceptionLogger
import app.logging.LogLevel
import com.probe.sdk.common.toHex
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class HmacSigner(
    private val logger: ExceptionLogger
) {
    fun hmacHex(key: String, data: ByteArray): String {
        var result = ""
        try {
            val secretKeySpec = SecretKeySpec(KeyCodec.decode(key), "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(secretKeySpec)
            result = mac.doFinal(data).toHex().uppercase()
        } catch (e: NoSuchAlgorithmException) {
            logger.log(LogLevel.IMPORTANT, "getDummyHmac() NoSuchAlgorithmException : $e")
        } catch (e: InvalidKeyException) {
            logger.log(LogLevel.IMPORTANT, "getDummyHmac() InvalidKeyException : $e")
        }
        // On NoSuchAlgorithmException or InvalidKeyException the error is logged and an empty
        // string is returned. Any exception thrown by KeyCodec.decode propagates to the caller.
        return result
    }
}
