/*
 * Sends the edited fields to updateEquipo with the activity's sku and selected obra id; a null sku
 * is sent as an empty string instead of throwing.
 */
package com.dordanex.qrscanner

import retrofit2.Response

suspend fun requestUpdateEquipo(context: EditEquipoActivity, nombre: String, rut: String, serie: String, marca: String, modelo: String, descripcion: String, usuario: String): Response<UpdateEquipoResponse> {
    return RetrofitClient.apiService.updateEquipo(
        context.skuEquipo ?: "",
        nombre,
        rut,
        serie,
        marca,
        modelo,
        descripcion,
        context.selectedObraId,
        usuario
    )
}
