/*
 * Turns a client secret string into a ClientSecret record and saves it to AppStorage. It accepts
 * two input forms. The first is one that codec.isValid approves: eight base64 parts joined by "&",
 * whose first part is an AES key for the other seven. Any other string is decrypted with a key
 * built in place and parsed as JSON. That JSON form is then re-encrypted into the "&" form under a
 * fresh random key, and only a pass that ends with both a record and a result writes to storage.
 */
package app.secret

import app.logging.LogLevel
import app.secret.crypto.AesCrypto
import app.secret.crypto.SecretCodec
import app.config.model.ClientSecret
import app.secret.storage.AppStorage
import org.json.JSONObject
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException

/**
 * Keeps only its three collaborators: crypto serves the JSON form, codec serves the "&" form and
 * logging, and prefs receives the result.
 */
class SecretManager(
    val crypto: AesCrypto,
    val codec: SecretCodec,
    val prefs: AppStorage
) {

    /**
     * Returns nothing, so callers see the outcome only through prefs. The listed javax.crypto
     * exceptions leave storage unchanged, while others, such as a JSON error or too few "&" parts,
     * reach the caller.
     */
    fun updateSecret(secret: String) {
        var encrypted: String? = secret
        var clientSecret: ClientSecret? = null
        if (codec.isValid(secret)) {
            try {
                // Part order is fixed as key, id, secret, hmac, code, sentryUrl, api, data, the
                // same order the re-encryption step below writes.
                val parts = secret.split("&")
                val key = codec.base64.decode(parts[0])
                val encid = codec.base64.decode(parts[1])
                val encsecret = codec.base64.decode(parts[2])
                val enchmac = codec.base64.decode(parts[3])
                val enccode = codec.base64.decode(parts[4])
                val encsentryUrl = codec.base64.decode(parts[5])
                val encapi = codec.base64.decode(parts[6])
                val encdata = codec.base64.decode(parts[7])
                // Every field is decrypted with the single key from the first part, and the bytes
                // are then decoded as UTF-8 by String().
                val id = codec.aes.decrypt(key, encid)
                val secret = codec.aes.decrypt(key, encsecret)
                val hmac = codec.aes.decrypt(key, enchmac)
                val code = codec.aes.decrypt(key, enccode)
                val sentryUrl = codec.aes.decrypt(key, encsentryUrl)
                val api = codec.aes.decrypt(key, encapi)
                val data = codec.aes.decrypt(key, encdata)

                clientSecret = ClientSecret(
                    hmac = String(hmac),
                    id = String(id),
                    secret = String(secret),
                    code = String(code),
                    sentryUrl = String(sentryUrl),
                    api = String(api),
                    data = String(data),
                )
            } catch (ce: Exception) {
                ce.toString()
                // Only these crypto exceptions are absorbed, by clearing clientSecret, and
                // anything else is rethrown.
                if (
                    ce is NoSuchPaddingException ||
                    ce is NoSuchAlgorithmException ||
                    ce is InvalidKeyException ||
                    ce is BadPaddingException ||
                    ce is InvalidAlgorithmParameterException ||
                    ce is IllegalBlockSizeException
                ) {
                    clientSecret = null
                } else {
                    throw ce
                }
            }
        } else {
            val keyBase64 = "j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og=="
            val key = crypto.encoding.base64.decode(keyBase64)
            // Split the interleaved bytes into two halves and xor them to get the key
            val half = key.size / 2
            // De-interleaves the decoded bytes: for [a, b, c, d], res1 is [a, c] and res2 is [b,
            // d], so xor yields [a^b, c^d]. With an odd count the last byte is never read, because
            // half rounds down.
            val res1 = ByteArray(half)
            val res2 = ByteArray(half)
            for (i in 0 until half) {
                res1[i] = key[i * 2]
                res2[i] = key[i * 2 + 1]
            }
            // Guards xor, whose modulo by key.size would divide by zero for an empty key.
            val xorKey = if (half == 0) ByteArray(0) else xor(res1, res2)

            // Both the combined key, read as a String, and the input string pass through
            // crypto.keys.deriveKey before crypto.decrypt.
            val content = crypto.decrypt(crypto.keys.deriveKey(String(xorKey)), crypto.keys.deriveKey(secret))

            val json = JSONObject(String(content))

            // A missing object or field makes getJSONObject or getString throw, and nothing here
            // catches it.
            val client = json.getJSONObject("client")
            val endpoints = json.getJSONObject("endpoints")

            val hmac = client.getString("hmac")
            val id = client.getString("id")
            val secret = client.getString("secret")
            val code = client.getString("code")
            val sentryUrl = client.getString("sentryUrl")
            val api = endpoints.getString("api")
            val data = endpoints.getString("data")

            clientSecret = ClientSecret(
                hmac = hmac,
                id = id,
                secret = secret,
                code = code,
                sentryUrl = sentryUrl,
                api = api,
                data = data,
            )
        }



        // Only the JSON form is re-encrypted. clientSecret is always set on reaching this point on
        // that path, since the block above either builds it or throws.
        if (!codec.isValid(secret)) {
            if (clientSecret != null) {
                try {
                    val sr = SecureRandom()
                    // A new 256-bit AES key comes from SecureRandom on each call, so the same
                    // input yields a different "&" string each time.
                    val kg = KeyGenerator.getInstance("AES")
                    kg.init(256, sr)
                    val key = kg.generateKey()
                    val keyEnc = key.encoded

                    val encid = codec.aes.encrypt(keyEnc, clientSecret.id.toByteArray(codec.charset))
                    val encsecret = codec.aes.encrypt(keyEnc, clientSecret.secret.toByteArray(codec.charset))
                    val enchmac = codec.aes.encrypt(keyEnc, clientSecret.hmac.toByteArray(codec.charset))
                    val enccode = codec.aes.encrypt(keyEnc, clientSecret.code.toByteArray(codec.charset))
                    val encsentryUrl = codec.aes.encrypt(keyEnc, clientSecret.sentryUrl.toByteArray(codec.charset))
                    val encapi = codec.aes.encrypt(keyEnc, clientSecret.api.toByteArray(codec.charset))
                    val encdata = codec.aes.encrypt(keyEnc, clientSecret.data.toByteArray(codec.charset))

                    // The raw key goes out in plain base64 as the first part, followed by the
                    // fields in the order the parser above reads them.
                    encrypted = String.format(
                        Locale.getDefault(),
                        "%s&%s&%s&%s&%s&%s&%s&%s",
                        codec.base64.encode(keyEnc),
                        codec.base64.encode(encid),
                        codec.base64.encode(encsecret),
                        codec.base64.encode(enchmac),
                        codec.base64.encode(enccode),
                        codec.base64.encode(encsentryUrl),
                        codec.base64.encode(encapi),
                        codec.base64.encode(encdata),
                    )
                } catch (ce: Exception) {
                    codec.logger.log(LogLevel.IMPORTANT, "Error encrypting secret : $ce")
                    // Unlike the parse step, this list leaves out
                    // InvalidAlgorithmParameterException, so that exception propagates.
                    if (ce is NoSuchPaddingException || ce  is NoSuchAlgorithmException || ce  is InvalidKeyException || ce  is BadPaddingException || ce  is IllegalBlockSizeException) {
                        encrypted = null
                    } else {
                        throw ce
                    }
                }
            }
        }

        // encrypted acts as a success flag here. In the "&" form it still holds the input, so
        // there only a failed decryption stops the save.
        if (encrypted != null && clientSecret != null) {
            // The value written is the caller's input string, and the write is skipped when that
            // string equals what is already stored.
            if (prefs.preferences["sdk_secret", null] != secret) {
                prefs.preferences.store("sdk_secret", secret)
            }
            prefs.clientSecret = clientSecret
        }
    }

    /**
     * Xors each byte of data with key, reusing key cyclically: data [0x0F, 0xF0] with key [0xFF]
     * gives [0xF0, 0x0F].
     */
    private fun xor(data: ByteArray, key: ByteArray): ByteArray =
        ByteArray(data.size) { i -> (data[i].toInt() xor key[i % key.size].toInt()).toByte() }
}
