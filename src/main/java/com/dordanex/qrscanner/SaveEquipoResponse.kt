package com.dordanex.qrscanner

import retrofit2.Response

suspend fun EditEquipoActivity.saveEquipoResponse(nombre: String, rut: String, serie: String, marca: String, modelo: String, descripcion: String, username: String): Response<UpdateEquipoResponse> {
    return RetrofitClient.apiService.updateEquipo(
        skuEquipo ?: "",
        nombre,
        rut,
        serie,
        marca,
        modelo,
        descripcion,
        selectedObraId,
        username
    )
}
