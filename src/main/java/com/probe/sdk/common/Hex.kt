package com.probe.sdk.common

/** Two lowercase hex digits per byte. */
fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it.toInt() and 0xff) }
