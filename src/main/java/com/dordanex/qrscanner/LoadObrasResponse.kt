package com.dordanex.qrscanner

import retrofit2.Response

suspend fun EditEquipoActivity.loadObrasResponse(): Response<ObrasResponse> {
    return RetrofitClient.apiService.getObras()
}
