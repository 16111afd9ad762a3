/*
 * Wraps a lookup reply: an error flag, the matching Equipo when there is one, and nullable
 * message, requested-SKU and suggestion strings.
 */
package com.dordanex.qrscanner

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class EquipoResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("equipo") val equipo: Equipo?,
    @SerializedName("message") val message: String?,
    @SerializedName("sku_requested") val skuRequested: String?,
    @SerializedName("suggestion") val suggestion: String?
) : Serializable
