package com.dordanex.qrscanner

import retrofit2.Response

suspend fun EditEquipoActivity.loadEquipoFromApiResponse(): Response<Map<String, Any>> {
    return RetrofitClient.apiService.getEquipo(skuEquipo!!)
}
