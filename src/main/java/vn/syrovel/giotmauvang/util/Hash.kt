/*
 * Hashes strings to lowercase hex digests, and RSA-encrypts text with a public key read from
 * App.fileBytes, returning the result as Base64. md5 and SHA256 each turn every digest byte into
 * two hex digits. The public getPublicKey parses the key bytes, passes them with the text to
 * encrypt and encodes the output, yielding an empty string on any failure.
 */
package vn.syrovel.giotmauvang.util

import android.util.Base64
import vn.syrovel.giotmauvang.App
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import javax.crypto.Cipher

object Hash {
    fun md5(s: String): String = try {
        val md5 = MessageDigest.getInstance("MD5")
        val messageDigest = md5.digest(s.toByteArray())
        // Adding 0x100 forces three hex digits so substring(1) keeps exactly two: byte -1 gives
        // 511, "1ff", "ff"; byte 5 gives 261, "105", "05".
        val hexString = messageDigest.fold(StringBuilder()) { sb, it -> sb.append(((it.toInt() and 0xff) + 0x100).toString(16).substring(1)) }.toString()
        hexString
    } catch (e: NoSuchAlgorithmException) {
        // The method returns an empty string when the platform offers no MD5.
        e.printStackTrace()
        ""
    }

    fun SHA256(s: String): String {
        try {
            var sh = MessageDigest.getInstance("SHA-256")
            sh.update(s.toByteArray(charset("UTF-8")))
            var byte = sh.digest()
            var hexString = StringBuffer()
            byte.forEach { i ->
                var hex = Integer.toHexString(0xff and i.toInt())
                // Pads single-digit values so every byte adds two characters.
                if (hex.length == 1) hexString.append('0')
                hexString.append(hex)
            }
            return hexString.toString()
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }
    }

    private fun getPublicKey(keyBytes: ByteArray): PublicKey {
        LogCat.d("Bytes ${Arrays.toString(keyBytes)}")
        // The key bytes must be a DER-encoded X.509 SubjectPublicKeyInfo.
        val spec = X509EncodedKeySpec(keyBytes)
        val kf = KeyFactory.getInstance("RSA")
        println("Public Key ${kf.generatePublic(spec)}")
        return kf.generatePublic(spec)
    }

    fun encrypt(text: ByteArray?, key: PublicKey?): ByteArray? {
        var cypherText: ByteArray? = null
        try {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            // encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, key)
            // PKCS#1 padding caps the input at the key length minus 11 bytes; larger input throws
            // here, and the method then returns null.
            cypherText = cipher.doFinal(text)
            LogCat.d("CypherText ${Arrays.toString(cypherText)}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cypherText
    }

    fun getPublicKey(text: String): String {
        try {
            val b = text.toByteArray()
            val privateKey = getPublicKey(App.fileBytes!!)
            val key = Base64.encodeToString(encrypt(b, privateKey), Base64.NO_WRAP)
            return key;
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun convertImageToBase64(byteArray: ByteArray): String {
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }
}
