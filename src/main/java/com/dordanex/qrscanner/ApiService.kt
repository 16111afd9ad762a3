/*
 * Declares the server calls as Retrofit suspend endpoints: equipment by sku, image upload and
 * listing, equipment updates and the obras list. Every call carries an X-App-Key header whose
 * default comes from EncryptionUtils.generateAppKey(), and that default is computed again on each
 * call that leaves it out. Results arrive wrapped in Response, so callers must check the HTTP
 * status themselves.
 */
package com.dordanex.qrscanner

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    @GET("productos.php")
    suspend fun getEquipos(
        @Header("X-App-Key") appKey: String = EncryptionUtils.generateAppKey()
    ): Response<Map<String, Any>>

    @GET("producto.php")
    suspend fun getEquipo(
        @Query("sku") sku: String,
        @Header("X-App-Key") appKey: String = EncryptionUtils.generateAppKey()
    ): Response<Map<String, Any>>

    /**
     * The image part must carry its own form name and filename, while sku is sent as a separate
     * part named sku.
     */
    @Multipart
    @POST("upload_imagen.php")
    suspend fun uploadImage(
        @Part imagen: MultipartBody.Part,
        @Part("sku") sku: RequestBody,
        @Header("X-App-Key") appKey: String = EncryptionUtils.generateAppKey()
    ): Response<UploadImageResponse>

    /**
     * Retrofit leaves a null obraId out of the query string, so in that case no obra_id is sent.
     */
    @GET("simple_update.php")
    suspend fun updateEquipo(
        @Query("sku") sku: String,
        @Query("nombre") nombre: String,
        @Query("rut") rut: String,
        @Query("serie") serie: String,
        @Query("marca") marca: String,
        @Query("modelo") modelo: String,
        @Query("descripcion") descripcion: String,
        @Query("obra_id") obraId: Int?,
        @Query("username") username: String,
        @Header("X-App-Key") appKey: String = EncryptionUtils.generateAppKey()
    ): Response<UpdateEquipoResponse>

    @GET("get_imagenes.php")
    suspend fun getImagenes(
        @Query("sku") sku: String,
        @Header("X-App-Key") appKey: String = EncryptionUtils.generateAppKey()
    ): Response<Map<String, Any>>

    @GET("get_obras_lista.php")
    suspend fun getObras(
        @Header("X-App-Key") appKey: String = EncryptionUtils.generateAppKey()
    ): Response<ObrasResponse>
}
