package com.dordanex.qrscanner

/**
 * Reply of get_obras_lista.php: the list of obras that an equipo can be assigned to.
 */
data class ObrasResponse(
    val success: Boolean,
    val data: List<Obra>,
    val message: String?
)
