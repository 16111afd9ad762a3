package com.dordanex.qrscanner

import retrofit2.Response

suspend fun EditEquipoActivity.loadImagenesResponse(): Response<Map<String, Any>> {
    return RetrofitClient.apiService.getImagenes(skuEquipo!!)
}
