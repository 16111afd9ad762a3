package com.dordanex.qrscanner

import com.google.gson.annotations.SerializedName

/**
 * One photo of an equipo, as get_imagenes.php lists it and upload_imagen.php returns it.
 */
data class ImagenData(
    val id: Int,
    @SerializedName("nombre_archivo") val nombreArchivo: String,
    val url: String,
    val fecha: String
)
