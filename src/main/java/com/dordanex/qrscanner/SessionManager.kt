package com.dordanex.qrscanner

import android.content.Context
import android.content.SharedPreferences

/**
 * Gestor de sesión de usuario con timeout por inactividad
 *
 * La sesión expirará después de 10 minutos de inactividad.
 */
class SessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREF_NAME = "UserPrefs"
        private const val KEY_USERNAME = "userUsername"
        private const val KEY_PASSWORD = "userPassword"
        private const val KEY_IS_LOGGED_IN = "isLoggedIn"
        private const val KEY_LAST_ACTIVITY = "lastActivity"

        // Timeout de sesión: 10 minutos en milisegundos
        private const val SESSION_TIMEOUT = 10L * 60L * 1000L
    }

    /**
     * Guarda la sesión del usuario (la contraseña no se persiste)
     */
    fun saveSession(username: String, password: String) {
        // apply() writes to disk asynchronously, but the in-memory values change at once, so reads
        // right after see the new session.
        prefs.edit().apply {
            putString(KEY_USERNAME, username)
            remove(KEY_PASSWORD)
            putBoolean(KEY_IS_LOGGED_IN, true)
            // Stamps activity at login so a stale timestamp cannot expire the new session
            // immediately.
            putLong(KEY_LAST_ACTIVITY, System.currentTimeMillis())
            apply()
        }
    }

    /**
     * Cierra la sesión del usuario
     */
    fun logout() {
        prefs.edit().apply {
            remove(KEY_USERNAME)
            remove(KEY_PASSWORD)
            putBoolean(KEY_IS_LOGGED_IN, false)
            remove(KEY_LAST_ACTIVITY)
            apply()
        }
    }

    /**
     * Verifica si el usuario tiene sesión activa
     */
    fun isLoggedIn(): Boolean {
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false)
    }

    /**
     * Obtiene el nombre de usuario guardado
     */
    fun getUsername(): String? {
        return prefs.getString(KEY_USERNAME, null)
    }

    /**
     * Actualiza el timestamp de última actividad
     * Llama esto en cada interacción del usuario
     */
    fun updateLastActivity() {
        // Records nothing when logged out, so logout leaves no timestamp behind.
        if (isLoggedIn()) {
            prefs.edit().putLong(KEY_LAST_ACTIVITY, System.currentTimeMillis()).apply()
        }
    }

    /**
     * Verifica si la sesión ha expirado por inactividad
     * @return true si la sesión expiró (más de 10 min sin actividad)
     */
    fun isSessionExpired(): Boolean {
        if (!isLoggedIn()) {
            return false // No hay sesión, no está "expirada"
        }

        val lastActivity = prefs.getLong(KEY_LAST_ACTIVITY, 0L)
        // A logged-in session with no timestamp is treated as not expired.
        if (lastActivity == 0L) {
            return false // Sin registro de actividad, no expirada
        }

        val timeSinceLastActivity = System.currentTimeMillis() - lastActivity
        // Strictly greater, so exactly 10 minutes is still valid. A clock set backwards gives a
        // negative gap and no expiry.
        return timeSinceLastActivity > SESSION_TIMEOUT
    }

    /**
     * Obtiene el tiempo restante de sesión en minutos
     * @return Minutos restantes o 0 si expiró
     */
    fun getRemainingSessionTime(): Long {
        if (!isLoggedIn()) {
            return 0L
        }

        val lastActivity = prefs.getLong(KEY_LAST_ACTIVITY, 0L)
        if (lastActivity == 0L) {
            return 0L
        }

        val timeSinceLastActivity = System.currentTimeMillis() - lastActivity
        val remaining = SESSION_TIMEOUT - timeSinceLastActivity

        // Integer division floors the value: 9.5 minutes left gives 9, and under one minute gives
        // 0 even though the session is not expired.
        return if (remaining > 0) remaining / 60000 else 0
    }

    /**
     * Verifica y maneja la validez de la sesión
     * Si expiró, cierra la sesión automáticamente
     */
    fun checkSessionValidity(): Boolean {
        // Expiry must be checked before refreshing the timestamp. Refreshing first would make the
        // session never expire.
        if (isSessionExpired()) {
            logout()
            return false
        }

        updateLastActivity() // Actualizar timestamp ya que hay actividad válida
        return true
    }
}
