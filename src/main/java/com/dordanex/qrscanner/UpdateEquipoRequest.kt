package com.dordanex.qrscanner

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Request para actualizar datos del equipo
 */
data class UpdateEquipoRequest(
    @SerializedName("sku")
    val sku: String,

    @SerializedName("nombre")
    val nombre: String,

    @SerializedName("rut")
    val rut: String,

    @SerializedName("obra")
    val obra: String,

    @SerializedName("serie")
    val serie: String,

    @SerializedName("marca")
    val marca: String,

    @SerializedName("modelo")
    val modelo: String,

    @SerializedName("descripcion")
    val descripcion: String
) : Serializable
