package com.dordanex.qrscanner

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

suspend fun EditEquipoActivity.uploadImageResponse(imagePart: MultipartBody.Part, skuBody: RequestBody): Response<UploadImageResponse> {
    return RetrofitClient.apiService.uploadImage(imagePart, skuBody)
}
