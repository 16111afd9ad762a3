package com.dordanex.qrscanner

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Respuesta de actualización de equipo
 */
data class UpdateEquipoResponse(
    @SerializedName("error")
    val error: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("equipo")
    val equipo: Equipo?,

    @SerializedName("updated")
    val updated: Boolean
) : Serializable
