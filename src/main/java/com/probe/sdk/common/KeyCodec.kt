package com.probe.sdk.common

import android.util.Base64

/**
 * Turns a Base64 key text (as the client secret holds its hmac key) into the key bytes.
 */
object KeyCodec {
    /**
     * Throws IllegalArgumentException for text that is not valid Base64.
     */
    @JvmStatic
    fun decode(key: String): ByteArray = Base64.decode(key, Base64.NO_WRAP)
}
