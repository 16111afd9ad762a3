/*
 * Shows one equipment record looked up by the SKU that the launching intent passes under "sku".
 * onCreate reads the SKU and stops early when it is empty, then wires the toolbar and the
 * scan-another button and starts one coroutine that fetches the record through RetrofitClient. An
 * encrypted response is decrypted, parsed into an EquipoResponse and routed through
 * processEquipoResponse, while a plain response has its nested equipo map converted by
 * parseEquipoFromMap. Both paths end in displayEquipo or showError, and these set the visibility
 * of progressBar, contentScrollView and errorLayout in turn.
 */
package com.dordanex.qrscanner

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dordanex.qrscanner.databinding.ActivityProductDetailBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

class ProductDetailActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "ProductDetailActivity"
        /**
         * Public result key read by the caller: setupButtons sets it to true with RESULT_OK when
         * the user asks to scan another code.
         */
        const val EXTRA_SCAN_ANOTHER = "scan_another"
    }

    private lateinit var binding: ActivityProductDetailBinding
    /**
     * Assigned by displayEquipo to the last record shown; stays null until a fetch succeeds.
     */
    private var equipoActual: Equipo? = null
    /**
     * Filled by getSku before anything else reads it; an empty value means the activity is already
     * finishing.
     */
    private var sku: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        getSku()
        // finish() inside getSku does not stop onCreate, so this return keeps an empty SKU from
        // wiring buttons or starting a request.
        if (sku.isEmpty()) return
        setupButtons()
        loadEquipo()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // The toolbar arrow and onSupportNavigateUp both route to onBackPressed, so the two kinds
        // of up navigation behave alike.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun getSku() {
        // A missing extra becomes an empty string, so the check below treats missing and empty
        // SKUs the same way.
        sku = intent.getStringExtra("sku") ?: ""
        Log.d(TAG, "SKU recibido: $sku")

        if (sku.isEmpty()) {
            Toast.makeText(this, "SKU de equipo inválido", Toast.LENGTH_SHORT).show()
            Log.e(TAG, "SKU de equipo inválido: $sku")
            // Only schedules the activity to close; the caller must check sku itself afterwards.
            finish()
        }
    }

    private fun setupButtons() {
        binding.btnScanAnother.setOnClickListener {
            val intent = Intent()
            // The result goes to whichever activity started this one for a result. Pressing back
            // instead sets no result.
            intent.putExtra(EXTRA_SCAN_ANOTHER, true)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Must run after getSku, because the request uses sku, and after binding is inflated, because
     * the loading and error helpers touch its views.
     */
    private fun loadEquipo() {
        Log.d(TAG, "Iniciando carga del equipo con SKU: $sku")

        // MOSTRAR LOADING
        showLoading(true)

        // lifecycleScope cancels this coroutine when the activity is destroyed and resumes on the
        // main thread, so the view updates below need no thread switch. The finally block hides
        // the progress bar on every outcome, after displayEquipo or showError has already run.
        lifecycleScope.launch {
            try {
                Log.d(TAG, "Haciendo petición a la API...")
                // Suspends until the HTTP exchange finishes; a thrown exception skips all response
                // handling and lands in the catch block further down.
                val response = RetrofitClient.apiService.getEquipo(sku)
                Log.d(TAG, "Respuesta recibida - Código: ${response.code()}")
                Log.d(TAG, "Respuesta recibida - Cuerpo: ${response.body()}")

                if (response.isSuccessful) {
                    val responseBody = response.body()

                    if (responseBody != null) {
                        Log.d(TAG, "Procesando respuesta: $responseBody")

                        // Verificar si la respuesta está encriptada
                        val isEncrypted = EncryptionUtils.isResponseEncrypted(responseBody)
                        Log.d(TAG, "¿Respuesta encriptada? $isEncrypted")

                        // The encrypted branch expects the ciphertext as a String under "data".
                        // The plain branch expects a map under the same key.
                        if (isEncrypted) {
                            // Desencriptar los datos
                            val encryptedData = responseBody["data"] as? String
                            Log.d(TAG, "Datos encriptados: ${encryptedData?.length ?: 0} caracteres")

                            if (encryptedData != null) {
                                // A null result is reported as a decryption failure rather than
                                // passed to the JSON parser.
                                val decryptedJson = EncryptionUtils.decrypt(encryptedData)
                                Log.d(TAG, "Datos desencriptados: ${decryptedJson?.length ?: 0} caracteres")

                                if (decryptedJson != null) {
                                    try {
                                        // Parsear el JSON desencriptado
                                        val jsonObject = JSONObject(decryptedJson)
                                        // JSON syntax errors and a non-object "equipo" value both
                                        // throw here and are shown through the catch below.
                                        val equipoResponse = parseEquipoResponse(jsonObject)
                                        processEquipoResponse(equipoResponse)
                                    } catch (e: Exception) {
                                        Log.e(TAG, "Error al parsear JSON desencriptado: ${e.message}")
                                        showError("Error al procesar datos desencriptados: ${e.message}")
                                    }
                                } else {
                                    Log.e(TAG, "No se pudo desencriptar los datos")
                                    showError("Error al desencriptar los datos del servidor.")
                                }
                            } else {
                                Log.e(TAG, "Datos encriptados vacíos")
                                showError("Datos encriptados vacíos del servidor.")
                            }
                        } else {
                            // Respuesta no encriptada
                            Log.d(TAG, "Respuesta no encriptada, procesando directamente")
                            // Because of type erasure this cast checks only that the value is a
                            // Map, not its key or value types.
                            val data = responseBody["data"] as? Map<String, Any?>

                            if (data != null) {
                                Log.d(TAG, "Datos extraídos: $data")
                                // A missing or non-Boolean "error" counts as false, so a map
                                // lacking the flag goes on to look for "equipo".
                                val error = data["error"] as? Boolean ?: false

                                if (!error) {
                                    val equipoMap = data["equipo"] as? Map<String, Any?>
                                    if (equipoMap != null) {
                                        Log.d(TAG, "Datos del equipo: $equipoMap")
                                        val equipo = parseEquipoFromMap(equipoMap)
                                        displayEquipo(equipo)
                                    } else {
                                        Log.e(TAG, "Datos del equipo no encontrados")
                                        showError("Datos del equipo no encontrados en la respuesta.")
                                    }
                                } else {
                                    // The server's own message is shown as is; showError then
                                    // picks the icon by matching its text.
                                    val errorMessage = data["message"] as? String ?: "Error desconocido"
                                    Log.e(TAG, "Error en datos: $errorMessage")
                                    showError(errorMessage)
                                }
                            } else {
                                Log.e(TAG, "Datos no encontrados en la respuesta")
                                showError("Datos no encontrados en la respuesta del servidor.")
                            }
                        }
                    } else {
                        Log.e(TAG, "Respuesta vacía")
                        showError("Respuesta vacía del servidor.")
                    }
                } else {
                    // Codes 404 and 500 get fixed messages. Any other non-2xx code, for example
                    // 401, produces "Error 401: No se pudo conectar al servidor."
                    when (response.code()) {
                        404 -> {
                            Log.e(TAG, "Equipo no encontrado (404)")
                            showError("Equipo no encontrado")
                        }
                        500 -> {
                            Log.e(TAG, "Error del servidor (500)")
                            showError("Error del servidor. Intente más tarde.")
                        }
                        else -> {
                            Log.e(TAG, "Error HTTP ${response.code()}")
                            showError("Error ${response.code()}: No se pudo conectar al servidor.")
                        }
                    }
                }
            } catch (e: Exception) {
                // The first substring that matches wins, checked in this order. For example,
                // "failed to connect: timeout" contains "timeout" and maps to the wait-time
                // message, even if it also contained "host". A null message falls through to the
                // last case and shows "Error de conexión: null".
                val errorMessage = when {
                    e.message?.contains("job was cancelled", ignoreCase = true) == true ->
                        "La conexión se canceló. Verificar conexión a internet y reintentar."
                    e.message?.contains("timeout", ignoreCase = true) == true ->
                        "Tiempo de espera agotado. La conexión tardó demasiado."
                    e.message?.contains("network", ignoreCase = true) == true ->
                        "Error de red. Verificar conexión a internet."
                    e.message?.contains("host", ignoreCase = true) == true ->
                        "No se puede conectar al servidor. Verificar conexión."
                    else -> "Error de conexión: ${e.message}"
                }
                Log.e(TAG, "Error de red: ${e.message}", e)
                showError(errorMessage)
            } finally {
                // OCULTAR LOADING
                hideLoading()
            }
        }
    }

    /**
     * Parsea la respuesta JSON desencriptada a un objeto EquipoResponse
     */
    private fun parseEquipoResponse(jsonObject: JSONObject): EquipoResponse {
        // A missing "error" flag defaults to true, so a payload without it is treated as a failure
        // and no Equipo is built.
        val error = jsonObject.optBoolean("error", true)
        val message = jsonObject.optString("message", "")
        val skuRequested = jsonObject.optString("sku_requested", "")
        val suggestion = jsonObject.optString("suggestion", "")

        // Fields absent from the JSON become "" or 0 here, whereas parseEquipoFromMap leaves most
        // optional fields null. displayEquipo's ?: fallbacks such as "Obra no asignada" therefore
        // take effect only for null values, as produced on the map path.
        val equipo = if (!error && jsonObject.has("equipo")) {
            val equipoJson = jsonObject.getJSONObject("equipo")
            Equipo(
                id = equipoJson.optInt("id", 0),
                sku = equipoJson.optString("SKU", ""),
                obra = equipoJson.optInt("obra", 0),
                nombre = equipoJson.optString("Nombre", ""),
                rut = equipoJson.optString("Rut", ""),
                cargo = equipoJson.optString("Cargo", ""),
                equipo = equipoJson.optInt("equipo", 0),
                marca = equipoJson.optString("Marca", ""),
                modelo = equipoJson.optString("Modelo", ""),
                serie = equipoJson.optString("Serie", ""),
                procesador = equipoJson.optString("Procesador", ""),
                ram = equipoJson.optString("Ram", ""),
                disco = equipoJson.optString("Disco", ""),
                sistema = equipoJson.optString("Sistema", ""),
                office = equipoJson.optString("Office", ""),
                project = equipoJson.optString("Project", ""),
                autoCat = equipoJson.optString("AutoCat", ""),
                estado = equipoJson.optInt("estado", 0),
                descripcion = equipoJson.optString("Descripcion", ""),
                observaciones = equipoJson.optString("Observaciones", ""),
                createdAt = equipoJson.optString("created_at", ""),
                updatedAt = equipoJson.optString("updated_at", ""),
                obraId = equipoJson.optInt("obra_id", 0),
                equipoId = equipoJson.optInt("equipo_id", 0),
                estadoId = equipoJson.optInt("estado_id", 0),
                obraNombre = equipoJson.optString("obra_nombre", ""),
                obraDescripcion = equipoJson.optString("obra_descripcion", ""),
                equipoNombre = equipoJson.optString("equipo_nombre", ""),
                equipoDescripcion = equipoJson.optString("equipo_descripcion", ""),
                estadoNombre = equipoJson.optString("estado_nombre", ""),
                estadoDescripcion = equipoJson.optString("estado_descripcion", ""),
                estadoColor = equipoJson.optString("estado_color", "")
            )
        } else null

        // skuRequested and suggestion are kept even on success but are only read by
        // buildErrorMessage.
        return EquipoResponse(
            error = error,
            equipo = equipo,
            message = message,
            skuRequested = skuRequested,
            suggestion = suggestion
        )
    }

    /**
     * Receives only EquipoResponse values built by parseEquipoResponse, so error true always comes
     * with a null equipo. error false can still carry a null equipo when the payload has no
     * "equipo" key.
     */
    private fun processEquipoResponse(equipoResponse: EquipoResponse) {
        if (!equipoResponse.error) {
            val equipo = equipoResponse.equipo
            if (equipo != null) {
                Log.d(TAG, "Equipo encontrado: ${equipo.nombre}")
                displayEquipo(equipo)
            } else {
                Log.e(TAG, "Equipo es null en la respuesta")
                showError("Equipo no encontrado en la respuesta.")
            }
        } else {
            // Construir mensaje de error detallado
            val errorMessage = buildErrorMessage(equipoResponse)
            Log.e(TAG, "Error en respuesta de la API: $errorMessage")
            showError(errorMessage)
        }
    }

    private fun buildErrorMessage(equipoResponse: EquipoResponse?): String {
        // Checks run from most to least specific: an "Equipo no encontrado" message collapses to
        // that exact phrase, and any other message containing "no encontrado" gets the extra
        // context appended.
        val message = equipoResponse?.message ?: "Error desconocido"

        // Detectar específicamente mensajes de "no encontrado"
        if (message.contains("Equipo no encontrado", ignoreCase = true)) {
            return "Equipo no encontrado"
        }

        // Si hay información adicional, agregarla al mensaje
        if (message.contains("no encontrado", ignoreCase = true)) {
            // Example: message "SKU no encontrado" with skuRequested "A1" and a blank suggestion
            // gives "SKU no encontrado\nSKU solicitado: A1".
            val skuRequested = equipoResponse?.skuRequested
            val suggestion = equipoResponse?.suggestion

            return buildString {
                append(message)
                if (!skuRequested.isNullOrBlank()) {
                    append("\nSKU solicitado: $skuRequested")
                }
                if (!suggestion.isNullOrBlank()) {
                    append("\n$suggestion")
                }
            }
        }

        // Messages containing neither phrase are returned unchanged, including the "Error
        // desconocido" default.
        return message
    }

    private fun parseEquipoFromMap(equipoMap: Map<String, Any?>): Equipo {
        // DEBUG: Verificar qué keys llegan
        Log.d(TAG, "=== parseEquipoFromMap DEBUG ===")
        Log.d(TAG, "Keys en equipoMap: ${equipoMap.keys}")
        Log.d(TAG, "Valor de 'id': ${equipoMap["id"]}")
        Log.d(TAG, "Tipo de 'id': ${equipoMap["id"]?.javaClass?.simpleName}")

        // Accepts any Number, so a value decoded as 12.0 becomes 12 and a fractional value is
        // truncated. A missing or non-numeric id becomes 0.
        val idValue = (equipoMap["id"] as? Number)?.toInt() ?: 0
        Log.d(TAG, "ID parseado: $idValue")

        // Un ID 0 indica que el mapa no trajo un id numérico
        if (idValue == 0) {
            // Only logs; the record is still built and displayed with id 0.
            Log.e(TAG, "⚠️ WARNING: ID es 0. Mapa completo: $equipoMap")
        }

        // The core identity fields fall back to "" or 0. All other fields stay null when absent or
        // of the wrong type, which displayEquipo relies on for its placeholder texts.
        return Equipo(
            id = idValue,
            sku = equipoMap["SKU"] as? String ?: "",
            obra = (equipoMap["obra"] as? Number)?.toInt() ?: 0,
            nombre = equipoMap["Nombre"] as? String ?: "",
            rut = equipoMap["Rut"] as? String ?: "",
            cargo = equipoMap["Cargo"] as? String ?: "",
            equipo = (equipoMap["equipo"] as? Number)?.toInt() ?: 0,
            marca = equipoMap["Marca"] as? String ?: "",
            modelo = equipoMap["Modelo"] as? String ?: "",
            serie = equipoMap["Serie"] as? String ?: "",
            procesador = equipoMap["Procesador"] as? String,
            ram = equipoMap["Ram"] as? String,
            disco = equipoMap["Disco"] as? String,
            sistema = equipoMap["Sistema"] as? String,
            office = equipoMap["Office"] as? String,
            project = equipoMap["Project"] as? String,
            autoCat = equipoMap["AutoCat"] as? String,
            estado = (equipoMap["estado"] as? Number)?.toInt() ?: 0,
            descripcion = equipoMap["Descripcion"] as? String,
            observaciones = equipoMap["Observaciones"] as? String,
            createdAt = equipoMap["created_at"] as? String,
            updatedAt = equipoMap["updated_at"] as? String,
            obraId = (equipoMap["obra_id"] as? Number)?.toInt(),
            equipoId = (equipoMap["equipo_id"] as? Number)?.toInt(),
            estadoId = (equipoMap["estado_id"] as? Number)?.toInt(),
            obraNombre = equipoMap["obra_nombre"] as? String,
            obraDescripcion = equipoMap["obra_descripcion"] as? String,
            equipoNombre = equipoMap["equipo_nombre"] as? String,
            equipoDescripcion = equipoMap["equipo_descripcion"] as? String,
            estadoNombre = equipoMap["estado_nombre"] as? String,
            estadoDescripcion = equipoMap["estado_descripcion"] as? String,
            estadoColor = equipoMap["estado_color"] as? String
        )
    }

    /**
     * Called from both response paths on the main thread. Only some fields are bound; hardware
     * details, dates and status color are carried in Equipo but not shown here.
     */
    private fun displayEquipo(equipo: Equipo) {
        Log.d(TAG, "Mostrando equipo: ${equipo.nombre}")
        equipoActual = equipo

        // Información principal
        binding.tvSku.text = equipo.sku
        binding.tvNombre.text = equipo.nombre
        // ifEmpty covers non-null String fields that may be "", while ?: covers nullable fields;
        // each field uses the operator matching its type in Equipo.
        binding.tvRut.text = equipo.rut.ifEmpty { "RUT no disponible" }
        binding.tvObra.text = equipo.obraNombre ?: "Obra no asignada"
        binding.tvSerie.text = equipo.serie.ifEmpty { "Serie no disponible" }
        binding.tvEquipo.text = equipo.equipoNombre ?: "Tipo no definido"
        binding.tvMarca.text = equipo.marca.ifEmpty { "Marca no disponible" }
        binding.tvModelo.text = equipo.modelo.ifEmpty { "Modelo no disponible" }
        binding.tvEstado.text = equipo.estadoNombre ?: "Estado no definido"

        // Descripción
        binding.tvDescripcion.text = equipo.descripcion ?: "Sin descripción disponible"

        // MOSTRAR CONTENIDO OCULTANDO LOADING
        binding.contentScrollView.visibility = View.VISIBLE
        // The error layout is not touched here; it was hidden by showLoading before the request
        // started.
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Only show = true changes views. It hides the content and any earlier error, and hideLoading
     * handles the reverse for the progress bar alone.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            binding.progressBar.visibility = View.VISIBLE
            binding.contentScrollView.visibility = View.GONE
            hideError()
        }
        Log.d(TAG, "Loading: $show")
    }

    /**
     * Leaves the content and error views as displayEquipo or showError set them, so calling it
     * after either is harmless.
     */
    private fun hideLoading() {
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Shows the message both in errorLayout and as a long Toast. The icon depends on the text, so
     * message wording decides which drawable appears.
     */
    private fun showError(message: String) {
        Log.e(TAG, "Mostrando error: $message")

        // Ocultar otros elementos
        binding.contentScrollView.visibility = View.GONE
        binding.progressBar.visibility = View.GONE

        // Mostrar error
        binding.tvErrorMessage.text = message
        binding.errorLayout.visibility = View.VISIBLE

        // Personalizar el icono según el tipo de error
        when {
            // Checked first, so "Equipo no encontrado" always gets the not-found icon even if it
            // also contained a network word.
            message.contains("Equipo no encontrado", ignoreCase = true) -> {
                binding.ivErrorIcon.setImageResource(R.drawable.ic_equipment_not_found)
                binding.ivErrorIcon.setColorFilter(getColor(R.color.text_secondary))
            }
            // Matches any message mentioning the server or connection. For example, "Error del
            // servidor. Intente más tarde." and "Error al desencriptar los datos del servidor."
            // both get the network icon.
            message.contains("Error de red", ignoreCase = true) ||
                    message.contains("conexión", ignoreCase = true) ||
                    message.contains("servidor", ignoreCase = true) ||
                    message.contains("timeout", ignoreCase = true) -> {
                binding.ivErrorIcon.setImageResource(R.drawable.ic_network_error)
                binding.ivErrorIcon.setColorFilter(getColor(R.color.text_secondary))
            }
            else -> {
                binding.ivErrorIcon.setImageResource(R.drawable.ic_uno_launcher)
                binding.ivErrorIcon.setColorFilter(getColor(R.color.text_secondary))
            }
        }

        // The Toast appears in addition to the error layout, on every call.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Only called from showLoading(true), so an error stays visible until a new load starts.
     */
    private fun hideError() {
        binding.errorLayout.visibility = View.GONE
    }

    /**
     * Returning true tells the support action bar that up navigation was handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
