package app.secret.crypto

import android.util.Base64
import app.logging.ExceptionLogger
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The stored form of a client secret: '&'-separated Base64 fields, the first being the AES key and
 * the others the fields encrypted with it (see SecretManager.updateSecret).
 */
class SecretCodec(val logger: ExceptionLogger) {

    val base64 = Base64Codec()
    val aes = Aes()
    val charset: Charset = Charsets.UTF_8

    /** True when secret is in the stored form: several '&'-separated fields, each valid Base64. */
    fun isValid(secret: String): Boolean {
        // A secret with no '&' yields one part and is rejected by the size check.
        val parts = secret.split("&")
        if (parts.size < 2) return false
        // This only checks that each field decodes as Base64. Nothing is decrypted, so a wrong key
        // still passes.
        return parts.all {
            try {
                base64.decode(it)
                true
            } catch (e: IllegalArgumentException) {
                false
            }
        }
    }

    class Base64Codec {
        /**
         * NO_WRAP means no line breaks, so encoded fields stay on one line and decoding expects
         * none.
         */
        fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)
        fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)
    }

    /**
     * AES/CBC/PKCS5Padding; an encrypted field is the 16-byte IV followed by the cipher text.
     */
    class Aes {
        fun encrypt(key: ByteArray, data: ByteArray): ByteArray {
            // A fresh random IV on each call makes the same data encrypt differently each time.
            // Decrypt reads the IV back from the front.
            val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            return iv + cipher.doFinal(data)
        }

        fun decrypt(key: ByteArray, data: ByteArray): ByteArray {
            // Input shorter than the IV cannot hold one, so it fails before the cipher is set up.
            if (data.size < IV_SIZE) throw IllegalBlockSizeException("Missing IV")
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, IV_SIZE))
            // A wrong key or altered bytes usually show up here as BadPaddingException from the
            // padding check.
            return cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE)
        }

        private companion object {
            const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
            const val IV_SIZE = 16
        }
    }
}
