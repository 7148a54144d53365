package com.ixtafen.cross_stitch.crypto

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

// The stored mirror of an item count: one 64-bit cipher block (DES), written as Base64.
private val key = SecretKeySpec("xStitch8".toByteArray(), "DES")

private fun cipher(mode: Int) = Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, key) }

fun encryptStrToStr(value: String): String =
    Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.toByteArray()), Base64.NO_WRAP)

/**
 * The inverse of [encryptStrToStr]; text that is not such a mirror gives "", which no count parses.
 */
fun decryptStrToStr(value: String): String = try {
    String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP)))
} catch (e: Exception) {
    ""
}
