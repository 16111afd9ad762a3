/*
 * Plain-logic tests for RUT validation and formatting, session expiry and the response decryption
 * helpers. Session timing is driven by writing a backdated lastActivity timestamp straight into
 * the UserPrefs preferences that SessionManager reads.
 */
package com.dordanex.qrscanner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserPrefs", 0)
    private val session = SessionManager(RuntimeEnvironment.getApplication())

    /**
     * Sets the last activity to the given number of milliseconds before now.
     */
    private fun lastActivityAgo(millis: Long) =
        prefs.edit().putLong("lastActivity", System.currentTimeMillis() - millis).commit()

    @Test
    fun rutValidation() {
        assertTrue(RutValidator.isValid("12.345.678-5"))
        // A lowercase k is accepted as the check digit.
        assertTrue(RutValidator.isValid("10000013-k"))
        assertFalse(RutValidator.isValid("12.345.678-9"))
        assertFalse(RutValidator.isValid("12.3A5.678-5"))
        assertFalse(RutValidator.isValid("5"))
        assertFalse(RutValidator.isValid("  "))
        assertEquals("Dígito verificador incorrecto", RutValidator.getErrorMessage("12.345.678-9"))
        assertEquals("RUT debe contener solo números", RutValidator.getErrorMessage("12.3A5.678-5"))
        assertEquals("RUT incompleto", RutValidator.getErrorMessage("5"))
        assertEquals("RUT requerido", RutValidator.getErrorMessage(""))
        // A valid RUT gives a null error message.
        assertNull(RutValidator.getErrorMessage("11.111.111-1"))
    }

    @Test
    fun rutFormat() {
        assertEquals("12.345.678-5", RutValidator.format("123456785"))
        // Dots go every three digits from the right and a k check digit is upper-cased; a single
        // character is returned unchanged.
        assertEquals("1.000.001-K", RutValidator.format("1000001k"))
        assertEquals("5", RutValidator.format("5"))
    }

    @Test
    fun sessionExpiresOnlyPastTenMinutes() {
        session.saveSession("admin", "admin123")
        // Five seconds short of ten minutes is still within the limit.
        lastActivityAgo(10 * 60 * 1000L - 5000)
        assertFalse(session.isSessionExpired())
        assertTrue(session.checkSessionValidity())
        lastActivityAgo(30 * 1000L)
        // Thirty seconds used leaves 9.5 minutes, and the remaining time is reported as 9, so it
        // is rounded down to whole minutes.
        assertEquals(9, session.getRemainingSessionTime())
        lastActivityAgo(10 * 60 * 1000L + 1000)
        assertTrue(session.isSessionExpired())
        // Once expired, checkSessionValidity returns false and clears the session, so the name
        // reads as null and no time remains.
        assertFalse(session.checkSessionValidity())
        assertFalse(session.isLoggedIn())
        assertNull(session.getUsername())
        assertEquals(0, session.getRemainingSessionTime())
    }

    @Test
    fun loggedOutSessionRecordsNoActivity() {
        session.saveSession("admin", "admin123")
        session.logout()
        // After logout, updating activity must write no timestamp, and a logged-out session never
        // counts as expired.
        session.updateLastActivity()
        assertFalse(prefs.contains("lastActivity"))
        assertFalse(prefs.contains("userPassword"))
        assertFalse(session.isSessionExpired())
    }

    @Test
    fun encryptedFlagAndUndecryptableData() {
        assertTrue(EncryptionUtils.isResponseEncrypted(mapOf("encrypted" to true)))
        assertFalse(EncryptionUtils.isResponseEncrypted(mapOf("data" to "x")))
        // Data that cannot be decrypted gives null, and the input must not appear in the log.
        assertNull(EncryptionUtils.decrypt("bm90IGNpcGhlcg=="))
        assertFalse(ShadowLog.getLogs().any { "bm90IGNpcGhlcg==" in it.msg })
        assertEquals("x", EncryptionUtils.getResponseData(mapOf("encrypted" to false, "data" to "x")))
    }
}
