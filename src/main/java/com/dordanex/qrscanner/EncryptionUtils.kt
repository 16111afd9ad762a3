/*
 * Decrypts Base64 AES-CBC payloads with a fixed key and IV, derives a SHA-256 hex app key from
 * that key, and unwraps API response maps. getResponseData checks the "encrypted" flag, passes the
 * "data" string to decrypt, and tries to parse the plaintext as a JSONObject. Failures are logged
 * and become null or an empty string rather than exceptions.
 */
package com.dordanex.qrscanner

import android.util.Base64
import android.util.Log
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object EncryptionUtils {

    private const val TAG = "EncryptionUtils"
    private const val ALGORITHM = "AES"
    /**
     * Decryption needs the IV used for encryption; doFinal strips PKCS5 padding and throws on a
     * bad pad, which decrypt turns into null.
     */
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    // Clave de encriptación
    private const val KEY = "YOUR_ENCRYPTION_KEY"
    private const val IV = "1234567890123456"

    /**
     * Any exception from Base64 decoding, key or IV setup, or padding is caught, so callers see
     * only null; bytes convert to text as UTF-8.
     */
    fun decrypt(encryptedData: String): String? {
        return try {
            Log.d(TAG, "Iniciando desencriptación: ${encryptedData.length} caracteres")

            val encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT)
            Log.d(TAG, "Bytes decodificados: ${encryptedBytes.size} bytes")

            // The key bytes are the UTF-8 encoding of KEY with no derivation, and AES accepts only
            // 16, 24 or 32 bytes, so any other length makes init throw.
            val secretKey = SecretKeySpec(KEY.toByteArray(), ALGORITHM)
            Log.d(TAG, "Clave creada: ${secretKey.algorithm}")

            val iv = IvParameterSpec(IV.toByteArray())
            Log.d(TAG, "IV creado: ${iv.iv.size} bytes")

            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)
            Log.d(TAG, "Cipher configurado: ${cipher.algorithm}")

            val decrypted = cipher.doFinal(encryptedBytes)
            val result = String(decrypted)

            Log.d(TAG, "Desencriptación exitosa: ${result.length} caracteres")
            result

        } catch (e: Exception) {
            Log.e(TAG, "Error en desencriptación: ${e.message}", e)
            null
        }
    }

    /**
     * The result is the 64-character lowercase hex SHA-256 of KEY plus the salt string, the same
     * on every call, or empty if hashing fails.
     */
    fun generateAppKey(): String {
        // Generar una clave basada en la clave secreta
        val keyWithSalt = KEY + "YOUR_APP_SALT"
        val hash = hashSHA256(keyWithSalt)
        Log.d(TAG, "App Key generada")
        return hash
    }

    private fun hashSHA256(data: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(data.toByteArray())
            // %02x keeps leading zeros, so byte 10 becomes "0a" and -1 becomes "ff".
            val hashHex = hashBytes.joinToString("") { "%02x".format(it) }
            Log.d(TAG, "Hash SHA-256 calculado")
            hashHex
        } catch (e: Exception) {
            Log.e(TAG, "Error calculando hash SHA-256: ${e.message}", e)
            ""
        }
    }

    // Función para verificar si una respuesta está encriptada
    fun isResponseEncrypted(response: Map<String, Any>): Boolean {
        // A missing flag or a non-Boolean such as the string "true" counts as not encrypted.
        val encrypted = response["encrypted"] as? Boolean ?: false
        Log.d(TAG, "Verificando si respuesta está encriptada: $encrypted")
        return encrypted
    }

    // Función para obtener datos desde una respuesta (encriptada o no)
    fun getResponseData(response: Map<String, Any>): Any? {
        // Gives null if data is missing, not a String, or fails to decrypt; JSON array text is not
        // a JSONObject, so it returns as a String.
        return if (isResponseEncrypted(response)) {
            val encryptedData = response["data"] as? String
            encryptedData?.let { encrypted ->
                decrypt(encrypted)?.let { decrypted ->
                    // Intentar parsear como JSON si es posible
                    try {
                        JSONObject(decrypted)
                    } catch (e: Exception) {
                        decrypted
                    }
                }
            }
        } else {
            // Si no está encriptada, devolver los datos tal como vienen
            response["data"]
        }
    }
}
