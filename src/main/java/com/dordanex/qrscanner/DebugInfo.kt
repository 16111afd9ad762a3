package com.dordanex.qrscanner

import com.google.gson.annotations.SerializedName

// Clases para el debug
data class DebugInfo(
    @SerializedName("sku_recibido")
    val skuRecibido: String? = null,
    @SerializedName("equipo_id_recibido")
    val equipoIdRecibido: String? = null,
    @SerializedName("imagen_recibida")
    val imagenRecibida: String? = null,
    @SerializedName("imagen_nombre")
    val imagenNombre: String? = null,
    @SerializedName("imagen_tamano")
    val imagenTamano: String? = null,
    @SerializedName("imagen_error")
    val imagenError: String? = null,
    @SerializedName("directorio_base")
    val directorioBase: String? = null,
    @SerializedName("archivo")
    val archivo: String? = null,
    @SerializedName("linea")
    val linea: Int? = null
)
