/*
 * Fetches the obra list through the shared ApiService as a suspend call.
 */
package com.dordanex.qrscanner

import retrofit2.Response

suspend fun EditEquipoActivity.requestObras(): Response<ObrasResponse> {
    return RetrofitClient.apiService.getObras()
}
