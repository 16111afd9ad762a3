/*
 * Holds one equipment record as Gson reads it from JSON. The record covers the assigned person,
 * the hardware details and the status. It also carries the names and descriptions of its related
 * obra, equipo and estado entries, and it is Serializable so Java serialization can write it.
 */
package com.dordanex.qrscanner

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Equipo(
    val id: Int,
    @SerializedName("SKU") val sku: String,
    val obra: Int,
    @SerializedName("Nombre") val nombre: String,
    @SerializedName("Rut") val rut: String,
    @SerializedName("Cargo") val cargo: String,
    val equipo: Int,
    @SerializedName("Marca") val marca: String,
    @SerializedName("Modelo") val modelo: String,
    @SerializedName("Serie") val serie: String,
    @SerializedName("Procesador") val procesador: String?,
    @SerializedName("Ram") val ram: String?,
    @SerializedName("Disco") val disco: String?,
    @SerializedName("Sistema") val sistema: String?,
    @SerializedName("Office") val office: String?,
    @SerializedName("Project") val project: String?,
    @SerializedName("AutoCat") val autoCat: String?,
    val estado: Int,
    @SerializedName("Descripcion") val descripcion: String?,
    @SerializedName("Observaciones") val observaciones: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("updated_at") val updatedAt: String?,
    @SerializedName("obra_id") val obraId: Int?,
    @SerializedName("equipo_id") val equipoId: Int?,
    @SerializedName("estado_id") val estadoId: Int?,
    @SerializedName("obra_nombre") val obraNombre: String?,
    @SerializedName("obra_descripcion") val obraDescripcion: String?,
    @SerializedName("equipo_nombre") val equipoNombre: String?,
    @SerializedName("equipo_descripcion") val equipoDescripcion: String?,
    @SerializedName("estado_nombre") val estadoNombre: String?,
    @SerializedName("estado_descripcion") val estadoDescripcion: String?,
    @SerializedName("estado_color") val estadoColor: String?
) : Serializable
