package com.dordanex.qrscanner

/**
 * Validador de RUT chileno
 *
 * Implementa el algoritmo de validación del Módulo 11 usado en Chile.
 *
 * Ejemplo de uso:
 * ```
 * if (RutValidator.isValid("12345678-9")) {
 *     // RUT válido
 * }
 * ```
 */
object RutValidator {

    /**
     * Valida un RUT chileno
     *
     * @param rut RUT a validar (con o sin puntos/guión)
     * @return true si el RUT es válido, false en caso contrario
     */
    fun isValid(rut: String?): Boolean {
        // Null, empty and whitespace-only input is rejected before cleaning, so later steps always
        // get a non-null string.
        if (rut.isNullOrBlank()) return false

        val cleanRut = cleanRut(rut)
        // Requires at least one body digit plus the check character. An empty body would yield '0'
        // from calculateVerifier and accept "0".
        if (cleanRut.length < 2) return false

        val rutNumber = cleanRut.substring(0, cleanRut.length - 1)
        // Can be 'K' because cleanRut uppercases, so a lowercase "k" also matches.
        val verifier = cleanRut.last()

        // Validar que rutNumber sea solo números
        if (!rutNumber.all { it.isDigit() }) return false

        val calculatedVerifier = calculateVerifier(rutNumber)

        return calculatedVerifier == verifier
    }

    /**
     * Limpia el RUT removiendo puntos, guión y espacios
     *
     * @param rut RUT a limpiar
     * @return RUT limpio en mayúsculas
     */
    fun cleanRut(rut: String): String {
        return rut
            .replace(".", "")
            .replace("-", "")
            .replace(" ", "")
            .uppercase()
    }

    /**
     * Calcula el dígito verificador usando el algoritmo del Módulo 11
     *
     * @param rutNumber Número del RUT sin dígito verificador
     * @return Dígito verificador calculado (0-9 o K)
     */
    fun calculateVerifier(rutNumber: String): Char {
        var sum = 0
        var multiplier = 2

        // Iterar de derecha a izquierda
        for (i in rutNumber.length - 1 downTo 0) {
            sum += rutNumber[i].toString().toInt() * multiplier
            // Weights cycle 2,3,4,5,6,7 and back to 2, applied from the rightmost digit.
            multiplier = if (multiplier == 7) 2 else multiplier + 1
        }

        val remainder = sum % 11
        // Example "12345678": the weighted sum is 138, 138 % 11 = 6, and 11 - 6 = 5, so the check
        // digit is '5'.
        val verifierValue = 11 - remainder

        // verifierValue is always 1..11: a remainder of 0 maps to '0', a remainder of 1 maps to
        // 'K', and anything else is a single digit.
        return when (verifierValue) {
            11 -> '0'
            10 -> 'K'
            else -> verifierValue.toString()[0]
        }
    }

    /**
     * Formatea un RUT con puntos y guión
     *
     * Ejemplo: "123456789" -> "12.345.678-9"
     *
     * @param rut RUT a formatear
     * @return RUT formateado o string vacío si está en blanco
     */
    fun format(rut: String?): String {
        if (rut.isNullOrBlank()) return ""

        val cleanRut = cleanRut(rut)
        // Returns the original input unchanged, not the cleaned form.
        if (cleanRut.length < 2) return rut

        val rutNumber = cleanRut.substring(0, cleanRut.length - 1)
        val verifier = cleanRut.last()

        // Agregar puntos cada 3 dígitos desde la derecha
        val formatted = StringBuilder()
        var count = 0

        for (i in rutNumber.length - 1 downTo 0) {
            // A dot goes before every third digit counted from the right, so "12345678" becomes
            // "12.345.678".
            if (count > 0 && count % 3 == 0) {
                formatted.insert(0, '.')
            }
            formatted.insert(0, rutNumber[i])
            count++
        }

        return "$formatted-$verifier"
    }

    /**
     * Obtiene el mensaje de error para un RUT inválido
     *
     * @param rut RUT a validar
     * @return Mensaje de error o null si es válido
     */
    fun getErrorMessage(rut: String?): String? {
        if (rut.isNullOrBlank()) return "RUT requerido"

        val cleanRut = cleanRut(rut)
        if (cleanRut.length < 2) return "RUT incompleto"

        val rutNumber = cleanRut.substring(0, cleanRut.length - 1)
        if (!rutNumber.all { it.isDigit() }) return "RUT debe contener solo números"

        // At this point only the check digit can be wrong.
        if (!isValid(rut)) return "Dígito verificador incorrecto"

        return null
    }
}
