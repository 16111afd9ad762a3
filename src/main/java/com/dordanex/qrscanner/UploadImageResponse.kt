/*
 * Sends an image with its SKU through the shared Retrofit service and models the reply, which Gson
 * fills by the SerializedName keys.
 */
package com.dordanex.qrscanner

import com.google.gson.annotations.SerializedName
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Suspends until the call completes and returns the raw Response, so the caller checks the HTTP
 * status and a null body.
 */
suspend fun EditEquipoActivity.requestUploadImage(imagePart: MultipartBody.Part, skuBody: RequestBody): Response<UploadImageResponse> {
    return RetrofitClient.apiService.uploadImage(imagePart, skuBody)
}

/**
 * Respuesta de la subida de imagen
 */
data class UploadImageResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("error")
    val error: Boolean? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("imagen")
    val imagen: ImagenData? = null,

    @SerializedName("debug_info")
    val debugInfo: DebugInfo? = null
)
