/*
 * Fetches the image list for the activity's skuEquipo; a null sku throws.
 */
package com.dordanex.qrscanner

import retrofit2.Response

suspend fun requestImagenes(context: EditEquipoActivity): Response<Map<String, Any>> {
    return RetrofitClient.apiService.getImagenes(context.skuEquipo!!)
}
