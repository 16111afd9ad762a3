/*
 * Fetches the equipo for the activity's skuEquipo; a null sku throws.
 */
package com.dordanex.qrscanner

import retrofit2.Response

suspend fun requestEquipo(context: EditEquipoActivity): Response<Map<String, Any>> {
    return RetrofitClient.apiService.getEquipo(context.skuEquipo!!)
}
