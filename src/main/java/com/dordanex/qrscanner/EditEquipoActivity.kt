/*
 * Shows one equipment record for editing, uploads photos for it and sends the edited fields back
 * to the server. The record comes either from a serialized Equipo in the intent or from an API
 * fetch by SKU. Startup is a chain: onCreate builds the views, loadObras fetches the obra list,
 * setupObrasSpinner fills the spinner and then calls loadEquipoData, and displayEquipoData fills
 * the fields and calls loadImagenes. Photos from the camera or the gallery pass through
 * activity-result launchers, are re-encoded by uriToFile and uploaded with the SKU, and then the
 * image strip is reloaded. Equipment and image responses may arrive plain or encrypted, and both
 * shapes are parsed by hand.
 */
package com.dordanex.qrscanner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dordanex.qrscanner.databinding.ActivityEditEquipoBinding
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class EditEquipoActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method touches a view, so every later method can rely
     * on it.
     */
    private lateinit var binding: ActivityEditEquipoBinding
    private lateinit var sessionManager: SessionManager
    /**
     * Record currently shown. It starts as the intent's Equipo or null, and displayEquipoData
     * overwrites it with every record it displays. saveEquipo copies it as a fallback when the
     * server returns no updated record.
     */
    private var equipoData: Equipo? = null
    /**
     * Taken only from the "sku" intent extra and never set from a loaded record. When the intent
     * carries an Equipo but no "sku", it stays null, and uploadImage and loadImagenes both stop
     * early.
     */
    internal var skuEquipo: String? = null
    /**
     * Filled by loadObras. Spinner position p above zero maps to obrasList[p - 1], because
     * position 0 holds the placeholder text.
     */
    private var obrasList = emptyList<Obra>()
    /**
     * Set by the spinner listener to the chosen obra's id. It is null while the placeholder is
     * selected or nothing is selected.
     */
    internal var selectedObraId: Int? = null
    private var imagenesAdapter: ImagenesAdapter? = null
    /**
     * The adapter is built over this list. loadImagenes refreshes it in place with clear and
     * addAll and then calls notifyDataSetChanged, instead of assigning a new list.
     */
    private val imagenesList = mutableListOf<ImagenData>()

    // Variables para manejo de imágenes
    private var currentPhotoUri: Uri? = null
    /**
     * Set together with currentPhotoUri by openCamera just before the camera launches, written out
     * in onSaveInstanceState and read back in onCreate. uploadImage deletes this full-size capture
     * only when the uploaded uri equals currentPhotoUri, so gallery picks never touch it.
     */
    private var currentPhotoFile: File? = null

    // Launchers para permisos - DEBEN estar declarados ANTES de onCreate
    private val requestCameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // A grant from the dialog continues straight into the camera, so the user does not
            // have to tap again.
            openCamera()
        } else {
            // A denial only shows a toast. The next tap on the button asks again through
            // checkCameraPermissionAndOpenCamera.
            Toast.makeText(this, "Permiso de cámara denegado", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Serves both READ_MEDIA_IMAGES and READ_EXTERNAL_STORAGE requests. The callback does not know
     * which one was asked and opens the gallery on any grant.
     */
    private val requestStoragePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            openGallery()
        } else {
            Toast.makeText(this, "Permiso de almacenamiento denegado", Toast.LENGTH_SHORT).show()
        }
    }

    // Launchers para seleccionar imagen
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // TakePicture writes into the uri passed at launch, which openCamera stored in
            // currentPhotoUri. If that field is null when the result arrives, nothing is uploaded
            // and no message is shown.
            currentPhotoUri?.let { uploadImage(it) }
        } else {
            Toast.makeText(this, "No se pudo capturar la foto", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * GetContent returns null when the user backs out of the picker. Nothing is uploaded then, and
     * no message is shown.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { uploadImage(it) }
    }

    companion object {
        /**
         * Tag for every log line of this activity.
         */
        private const val TAG = "EditEquipoActivity"
        private const val REQUEST_CAMERA_PERMISSION = 100
        private const val REQUEST_STORAGE_PERMISSION = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditEquipoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sessionManager = SessionManager(this)

        // Obtener datos del intent
        skuEquipo = intent.getStringExtra("sku")
        // On API 33 and later the typed overload checks the class. The older path uses a safe
        // cast, so an extra of the wrong type yields null instead of throwing.
        equipoData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("equipo", Equipo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("equipo") as? Equipo
        }
        // A camera round trip may outlive this instance, so its target comes back from the state.
        currentPhotoUri = savedInstanceState?.getString("currentPhotoUri")?.let { Uri.parse(it) }
        // Both values are null on first launch. Keeping the file path lets uploadImage delete the
        // full-size capture even when the activity was recreated during the camera round trip.
        currentPhotoFile = savedInstanceState?.getString("currentPhotoFile")?.let { File(it) }

        // The adapter must exist before loadObras starts, because its asynchronous chain ends in
        // loadImagenes, which notifies imagenesAdapter.
        setupUI()
        setupClickListeners()
        setupRutValidator()
        // Starts the chain loadObras, setupObrasSpinner, loadEquipoData, displayEquipoData and
        // loadImagenes. If the obra request fails, nothing in this chain shows the record until
        // the Actualizar button calls loadEquipoData directly.
        loadObras()
    }

    private fun setupUI() {
        binding.toolbar.title = "Editar Equipo"
        // The navigation icon closes the screen without setting a result, the same as Cancelar.
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        // Habilitar edición de todos los campos
        enableFields(true)

        // Configurar RecyclerView de imágenes
        setupImagenesRecyclerView()
    }

    private fun setupImagenesRecyclerView() {
        Log.d(TAG, "🎨 Configurando RecyclerView de imágenes...")

        // Horizontal, non-reversed strip, so images appear left to right in list order.
        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.recyclerViewImagenes.layoutManager = layoutManager
        Log.d(TAG, "LayoutManager configurado: HORIZONTAL")

        // A tap on any thumbnail opens the full-screen viewer with that image's url, name and
        // date.
        imagenesAdapter = ImagenesAdapter(imagenesList) { imagen ->
            Log.d(TAG, "📸 Clic en imagen: ${imagen.nombreArchivo}")
            mostrarImagenCompleta(imagen)
        }
        Log.d(TAG, "ImagenesAdapter creado")

        binding.recyclerViewImagenes.adapter = imagenesAdapter
        Log.d(TAG, "Adapter asignado al RecyclerView")
        Log.d(TAG, "✅ RecyclerView configurado completamente")
    }

    private fun setupRutValidator() {
        binding.etRut.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Empty text clears the error, so a blank field gets no error while typing. When
            // getErrorMessage returns null, the field's error is cleared.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                if (text.isNotEmpty()) {
                    // The watcher also fires on setText from displayEquipoData, so a loaded RUT is
                    // checked as soon as it appears.
                    val errorMessage = RutValidator.getErrorMessage(text)
                    binding.etRut.error = errorMessage
                } else {
                    binding.etRut.error = null
                }
            }
        })
    }

    private fun setupClickListeners() {
        // Validation and the network call both live in saveEquipo. This listener only triggers it.
        binding.btnGuardar.setOnClickListener {
            saveEquipo()
        }

        binding.btnCancelar.setOnClickListener {
            finish()
        }

        // Once equipoData is set, loadEquipoData only redisplays the record from memory, and
        // displayEquipoData reloads images itself. Only when no record is held does this button
        // trigger a fresh API fetch by SKU.
        binding.btnActualizar.setOnClickListener {
            loadEquipoData()
            // También recargar imágenes
            if (equipoData != null && equipoData!!.id > 0) {
                // The id test uses equipoData as it stands right after loadEquipoData returns. An
                // API fetch started there completes later and does not affect this check.
                loadImagenes()
            }
        }

        binding.btnTomarFoto.setOnClickListener {
            // Already granted goes straight to openCamera. Otherwise the permission launcher's
            // callback opens the camera after a grant.
            checkCameraPermissionAndOpenCamera()
        }

        binding.btnSeleccionarImagen.setOnClickListener {
            // The permission to request depends on the API level, as chosen inside.
            checkStoragePermissionAndOpenGallery()
        }
    }

    private fun checkCameraPermissionAndOpenCamera() {
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                openCamera()
            }
            else -> {
                requestCameraPermissionLauncher.launch(
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    private fun checkStoragePermissionAndOpenGallery() {
        when {
            // Android 13 (API 33) and later ask for READ_MEDIA_IMAGES, while older versions ask
            // for READ_EXTERNAL_STORAGE. Both branches open the gallery on an existing grant and
            // otherwise launch the shared storage launcher.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                } else {
                    requestStoragePermissionLauncher.launch(
                        Manifest.permission.READ_MEDIA_IMAGES
                    )
                }
            }
            else -> {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                } else {
                    requestStoragePermissionLauncher.launch(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
            }
        }
    }

    private fun openCamera() {
        try {
            // Creates the empty target file in the cache first, because TakePicture needs a uri
            // that already points somewhere to write the photo.
            val photoFile = createImageFile()
            currentPhotoFile = photoFile
            // The authority must match a FileProvider declared as "<package>.fileprovider" whose
            // paths cover cacheDir. Otherwise getUriForFile throws IllegalArgumentException, which
            // the catch below reports as a toast.
            val photoURI = FileProvider.getUriForFile(
                this,
                "${packageName}.fileprovider",
                photoFile
            )
            // Stored before launch so the result callback and onSaveInstanceState can both find
            // the target.
            currentPhotoUri = photoURI
            takePictureLauncher.launch(photoURI)
        } catch (e: Exception) {
            Log.e(TAG, "Error al abrir cámara", e)
            Toast.makeText(this, "Error al abrir la cámara: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openGallery() {
        try {
            // Restricts the picker to image MIME types. A launch with no handling app throws, and
            // the catch turns that into a toast.
            pickImageLauncher.launch("image/*")
        } catch (e: Exception) {
            Log.e(TAG, "Error al abrir galería", e)
            Toast.makeText(this, "Error al abrir la galería: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun createImageFile(): File {
        // The prefix is "JPEG_", then a yyyyMMdd_HHmmss stamp in the default locale, then "_".
        // createTempFile adds a unique number and ".jpg", so two captures within the same second
        // still get distinct files.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = cacheDir

        // Throws IOException if the cache directory cannot be written. openCamera catches it and
        // shows a toast.
        return File.createTempFile(
            imageFileName,
            ".jpg",
            storageDir
        )
    }

    private fun uploadImage(uri: Uri) {
        // Validar que tengamos SKU
        if (skuEquipo.isNullOrEmpty()) {
            // The upload is keyed by SKU, so without one it returns before showLoading. The form
            // therefore stays enabled.
            Log.e(TAG, "No hay SKU del equipo")
            Toast.makeText(this, "No se puede subir imagen: falta SKU del equipo", Toast.LENGTH_SHORT).show()
            return
        }

        // Disables the fields and buttons. Every branch below, including the catch, calls
        // showLoading(false) again.
        showLoading(true)
        // Hides any error left by an earlier showError, because a new attempt is starting.
        binding.tvError.visibility = View.GONE

        lifecycleScope.launch {
            var file: File? = null
            try {
                // Convertir URI a File, fuera del hilo principal
                file = withContext(Dispatchers.IO) { uriToFile(uri) }
                // The camera's full-size original is no longer needed once re-encoded.
                if (uri == currentPhotoUri) currentPhotoFile?.delete()

                // On the camera path the original capture was already deleted above, so a failed
                // conversion leaves no file to retry with.
                if (file == null) {
                    showLoading(false)
                    Toast.makeText(this@EditEquipoActivity, "Error al procesar la imagen", Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // Log de información del archivo
                val fileSizeKB = file.length() / 1024.0
                val fileSizeMB = fileSizeKB / 1024.0
                val debugMessage = """
                    📸 Preparando imagen:
                    • Archivo: ${file.name}
                    • Tamaño: ${String.format("%.2f", fileSizeKB)} KB (${String.format("%.2f", fileSizeMB)} MB)
                    • SKU: $skuEquipo
                    • ID Equipo: ${equipoData?.id ?: "N/A"}
                """.trimIndent()

                Log.d(TAG, "=== UPLOAD IMAGE ===")
                Log.d(TAG, debugMessage)

                // The same diagnostic text is logged and also shown to the user as a long toast.
                Toast.makeText(
                    this@EditEquipoActivity,
                    debugMessage,
                    Toast.LENGTH_LONG
                ).show()

                // Advertir si el archivo supera 5 MB
                if (fileSizeMB > 5.0) {
                    val warningMsg = "⚠️ Archivo grande (${String.format("%.2f", fileSizeMB)} MB). Límite: 5 MB"
                    Log.w(TAG, warningMsg)
                    Toast.makeText(
                        this@EditEquipoActivity,
                        warningMsg,
                        Toast.LENGTH_LONG
                    ).show()
                }

                // Preparar request multipart
                val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
                val imagePart = MultipartBody.Part.createFormData("imagen", file.name, requestFile)

                // SKU como cuerpo de texto
                val skuBody = skuEquipo!!.toRequestBody("text/plain".toMediaTypeOrNull())

                // Hacer la llamada al servidor
                Log.d(TAG, "📤 Enviando al servidor...")

                val response = withContext(Dispatchers.IO) {
                    // The request runs on the IO dispatcher, and its response comes back to the
                    // main thread for UI updates.
                    requestUploadImage(imagePart, skuBody)
                }

                // Registrar código de respuesta
                showLoading(false)
                Log.d(TAG, "📥 Respuesta recibida: código ${response.code()}")

                // isSuccessful covers HTTP 2xx. Inside that, the body's success flag decides
                // whether the server actually stored the image.
                if (response.isSuccessful) {
                    val result = response.body()
                    Log.d(TAG, "Respuesta body: $result")

                    if (result != null && result.success) {
                        val imagenMessage = """
                            ✅ Imagen subida exitosamente!
                            • ID Imagen: ${result.imagen?.id}
                            • Archivo guardado: ${result.imagen?.nombreArchivo}
                            • URL: ${result.imagen?.url}
                        """.trimIndent()

                        Log.d(TAG, imagenMessage)
                        Toast.makeText(
                            this@EditEquipoActivity,
                            "✅ Imagen subida exitosamente!",
                            Toast.LENGTH_SHORT
                        ).show()

                        // Recargar imágenes
                        loadImagenes()
                    } else {
                        // The message combines the server's text with optional debug fields. When
                        // the body or its message is null, the text prints "null".
                        val errorMsg = buildString {
                            append("❌ Error del servidor: ${result?.message}\n\n")
                            result?.debugInfo?.let { debug ->
                                append("📋 Info Debug:\n")
                                append("• SKU: ${debug.skuRecibido}\n")
                                append("• Imagen: ${debug.imagenNombre} (${debug.imagenTamano})\n")
                                append("• Directorio: ${debug.directorioBase}\n")
                                append("• Error imagen: ${debug.imagenError}\n")
                            }
                        }
                        Log.e(TAG, errorMsg)
                        Toast.makeText(
                            this@EditEquipoActivity,
                            errorMsg,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // errorBody can be read only once, and "Sin detalles" is used when the body is
                    // absent.
                    val errorBody = response.errorBody()?.string() ?: "Sin detalles"
                    val errorMsg = """
                        ❌ Error HTTP ${response.code()}
                        Detalles: $errorBody
                    """.trimIndent()
                    Log.e(TAG, errorMsg)
                    Toast.makeText(
                        this@EditEquipoActivity,
                        errorMsg,
                        Toast.LENGTH_LONG
                    ).show()
                }

                // The re-encoded temp file is removed once the response has been handled, whatever
                // its outcome. The catch removes it when the request throws.
                if (file.exists()) {
                    // Runs after both the success branch and the server-error branches. The early
                    // return for a null file skips it, but there is no file to remove then.
                    file.delete()
                    Log.d(TAG, "🧹 Archivo temporal eliminado")
                }

            } catch (e: Exception) {
                // The file is null when conversion itself threw, and the safe call then does
                // nothing.
                file?.delete()
                showLoading(false)
                Log.e(TAG, "Error al subir imagen", e)
                Toast.makeText(
                    this@EditEquipoActivity,
                    "Error: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Decodes the picked or captured image, shrinks it so neither side exceeds 1920 px, and writes
     * it as JPEG quality 85 to a new temp file in cacheDir. Returns null when the stream cannot be
     * opened, the data does not decode as a bitmap, or anything throws. The caller owns the
     * returned file and deletes it after a server response has been handled or the request fails.
     */
    private fun uriToFile(uri: Uri): File? {
        return try {
            // openInputStream can return null for some providers. That case returns null, like the
            // other failures.
            val inputStream = contentResolver.openInputStream(uri) ?: return null

            // Decodificar bitmap
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            if (bitmap == null) {
                Log.e(TAG, "No se pudo decodificar la imagen")
                return null
            }

            // Calcular nuevo tamaño manteniendo aspecto
            val maxDimension = 1920
            // Scales by the tighter axis. For example, 4000x3000 gives factors 0.48 and 0.64, so
            // 0.48 and 1920x1440. A 1000x2500 image gives 0.768, so 768x1920. Images within 1920
            // on both sides keep a factor of 1.
            val scaleFactor = if (bitmap.width > maxDimension || bitmap.height > maxDimension) {
                min(maxDimension.toFloat() / bitmap.width, maxDimension.toFloat() / bitmap.height)
            } else {
                1f
            }

            val resizedBitmap = if (scaleFactor < 1f) {
                // toInt truncates, so a scaled side can end one pixel short of the exact product.
                val newWidth = (bitmap.width * scaleFactor).toInt()
                val newHeight = (bitmap.height * scaleFactor).toInt()
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            } else {
                bitmap
            }

            // Crear archivo temporal
            val outputFile = File.createTempFile(
                "upload_",
                ".jpg",
                cacheDir
            )

            val outputStream = FileOutputStream(outputFile)
            // The output is always JPEG at quality 85, whatever format the source had.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
            outputStream.close()

            // Limpiar memoria
            if (resizedBitmap != bitmap) {
                // The scaled copy is recycled only when scaling produced a separate bitmap.
                // Without scaling it is the same object as bitmap, which is recycled on the next
                // line.
                resizedBitmap.recycle()
            }
            // After this neither bitmap may be drawn or read. Only outputFile carries the result
            // on.
            bitmap.recycle()

            Log.d(TAG, "Imagen comprimida: ${outputFile.length()} bytes")
            // The temp file name starts with "upload_" and is unique within cacheDir.
            outputFile
        } catch (e: Exception) {
            Log.e(TAG, "Error al convertir URI a File", e)
            null
        }
    }

    private fun loadObras() {
        lifecycleScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher. The result is handled on the main thread because
                    // it touches the spinner.
                    requestObras()
                }

                if (response.isSuccessful) {
                    val obrasResponse = response.body()
                    // The "== true" test treats a null body the same as success false.
                    if (obrasResponse?.success == true) {
                        obrasList = obrasResponse.data
                        Log.d(TAG, "Obras cargadas: ${obrasList.size} obras")
                        // The spinner is built only here. On any failure the spinner stays empty
                        // and loadEquipoData is not reached from this chain.
                        setupObrasSpinner()
                    } else {
                        Log.e(TAG, "Error al cargar obras: ${obrasResponse?.message}")
                    }
                } else {
                    Log.e(TAG, "Error HTTP al cargar obras: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Excepción al cargar obras", e)
            }
        }
    }

    /**
     * Ends by calling loadEquipoData, so displayEquipoData can match the record's obra against the
     * freshly filled list.
     */
    private fun setupObrasSpinner() {
        // The placeholder sits at position 0, which shifts every obra by one in the spinner.
        val obraNames = mutableListOf("Seleccione una obra")
        obraNames.addAll(obrasList.map { it.nombre })

        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            obraNames
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Attaching the adapter replaces any earlier one, so repeated calls rebuild the list
        // rather than appending to it.
        binding.spinnerObra.adapter = adapter

        binding.spinnerObra.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    // With obrasList [A(id 7), B(id 9)], position 2 selects B, and selectedObraId
                    // becomes 9.
                    selectedObraId = obrasList[position - 1].id
                } else {
                    selectedObraId = null
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Fires when the selection disappears, for example when the adapter is emptied,
                // and clears the id.
                selectedObraId = null
            }
        }

        // Cargar datos del equipo después de configurar el spinner
        loadEquipoData()
    }

    private fun loadEquipoData() {
        // Logs which source will be used: the record already held, or the SKU.
        Log.d(TAG, "loadEquipoData() llamado - SKU: $skuEquipo, equipoData: ${equipoData?.sku ?: "null"}")

        // Si ya tenemos el equipo completo del intent, mostrarlo
        if (equipoData != null) {
            Log.d(TAG, "✅ Datos ya disponibles, mostrando")
            // A record already held wins over the SKU, so no API call is made and the form shows
            // the in-memory copy.
            displayEquipoData(equipoData!!)
            return
        }

        // Si tenemos SKU, cargar los datos desde la API
        if (!skuEquipo.isNullOrEmpty()) {
            Log.d(TAG, "Cargando datos del equipo desde API con SKU: $skuEquipo")
            // Used when the intent gave only a SKU, or when Actualizar runs before any record was
            // displayed.
            loadEquipoFromApi()
        } else {
            // Si no hay datos ni SKU, mostrar error
            Log.e(TAG, "No hay datos del equipo ni SKU para cargar")
            // With neither a record nor a SKU, the error appears both on screen and as a toast.
            showError("No se puede cargar el equipo: falta SKU")
        }
    }

    private fun loadEquipoFromApi() {
        if (skuEquipo.isNullOrEmpty()) {
            // Repeats the SKU check so the method is correct even when called from somewhere other
            // than loadEquipoData.
            showError("SKU de equipo inválido")
            return
        }

        Log.d(TAG, "Iniciando carga del equipo con SKU: $skuEquipo")
        // The finally block below hides loading on every path, including the return@launch exits
        // inside the try.
        showLoading(true)

        lifecycleScope.launch {
            try {
                Log.d(TAG, "Haciendo petición a la API...")

                val response = withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher, and the activity is passed as the context
                    // argument.
                    requestEquipo(this@EditEquipoActivity)
                }

                Log.d(TAG, "Respuesta recibida - Código: ${response.code()}")

                if (response.isSuccessful) {
                    val responseBody = response.body()

                    if (responseBody == null) {
                        showError("Respuesta vacía del servidor.")
                        return@launch
                    }

                    // Verificar si la respuesta está encriptada
                    Log.d(TAG, "Procesando respuesta: $responseBody")

                    // Both body shapes put their payload under "data". When encrypted it is a
                    // string holding JSON. When plain it is a map with "error", "equipo" and
                    // "message".
                    val isEncrypted = EncryptionUtils.isResponseEncrypted(responseBody)
                    Log.d(TAG, "¿Respuesta encriptada? $isEncrypted")

                    if (isEncrypted) {
                        // La respuesta está encriptada, necesitamos desencriptarla
                        val encryptedData = responseBody["data"] as? String
                        if (encryptedData != null) {
                            val decryptedJson = EncryptionUtils.decrypt(encryptedData)
                            if (decryptedJson != null) {
                                // Parsear JSON manualmente y crear EquipoResponse
                                try {
                                    // Malformed decrypted text throws JSONException here, and the
                                    // local catch reports it without reaching the network catch.
                                    val jsonObject = JSONObject(decryptedJson)
                                    val equipoResponse = parseEquipoResponse(jsonObject)
                                    processEquipoResponse(equipoResponse)
                                } catch (e: Exception) {
                                    Log.e(TAG, "Error al parsear JSON desencriptado: ${e.message}")
                                    showError("Error al procesar datos desencriptados: ${e.message}")
                                }
                            } else {
                                showError("Error al desencriptar los datos del servidor.")
                            }
                        } else {
                            showError("Datos encriptados vacíos del servidor.")
                        }
                    } else {
                        // La respuesta NO está encriptada, procesarla directamente
                        Log.d(TAG, "Respuesta no encriptada, procesando directamente")
                        // Unchecked cast of the plain body. A "data" value that is not a map
                        // becomes null.
                        val data = responseBody["data"] as? Map<String, Any?>
                        if (data != null) {
                            // A missing "error" counts as no error here. On the encrypted path
                            // parseEquipoResponse treats a missing "error" as an error.
                            val hasError = data["error"] as? Boolean ?: false
                            if (!hasError) {
                                val equipoMap = data["equipo"] as? Map<String, Any?>
                                if (equipoMap != null) {
                                    Log.d(TAG, "equipoMap encontrado: $equipoMap")
                                    // Convertir el Map a objeto Equipo manualmente
                                    val equipo = parseEquipoFromMap(equipoMap)
                                    Log.d(TAG, "Equipo parseado - ID: ${equipo.id}")
                                    displayEquipoData(equipo)
                                } else {
                                    showError("Datos del equipo no encontrados en la respuesta.")
                                }
                            } else {
                                val errorMsg = data["message"] as? String ?: "Error desconocido"
                                showError(errorMsg)
                            }
                        } else {
                            showError("Datos no encontrados en la respuesta del servidor.")
                        }
                    }
                } else {
                    // Only 404 and 500 get their own wording. Every other non-2xx code shows the
                    // numeric code.
                    when (response.code()) {
                        404 -> {
                            showError("Equipo no encontrado")
                        }
                        500 -> {
                            showError("Error del servidor. Intente más tarde.")
                        }
                        else -> {
                            showError("Error ${response.code()}: No se pudo conectar al servidor.")
                        }
                    }
                }
            } catch (e: Exception) {
                // Matches the exception text case-insensitively. For example, a socket timeout
                // whose message contains "timeout" shows "Tiempo de espera agotado.", and a null
                // message falls to the last branch.
                val errorMsg = when {
                    e.message?.contains("timeout", ignoreCase = true) == true ->
                        "Tiempo de espera agotado."
                    e.message?.contains("network", ignoreCase = true) == true ->
                        "Error de red. Verificar conexión."
                    else -> "Error de conexión: ${e.message}"
                }
                Log.e(TAG, "Error de red: ${e.message}", e)
                showError(errorMsg)
            } finally {
                // Runs after every branch, including early returns, so the form is always
                // re-enabled.
                showLoading(false)
            }
        }
    }

    /**
     * Parsea un JSONObject en EquipoResponse
     */
    private fun parseEquipoResponse(jsonObject: JSONObject): EquipoResponse {
        Log.d(TAG, "=== parseEquipoResponse (desde JSON encriptado) ===")

        // A missing "error" defaults to true, so an object without the flag is treated as a
        // failure and equipo stays null.
        val error = jsonObject.optBoolean("error", true)
        val message = jsonObject.optString("message", "")
        val skuRequested = jsonObject.optString("sku_requested", "")
        val suggestion = jsonObject.optString("suggestion", "")

        Log.d(TAG, "error: $error, message: $message")

        var equipo: Equipo? = null

        // The record is parsed only when error is false and "equipo" exists. getJSONObject throws
        // if "equipo" is not an object, and the caller's catch handles that.
        if (!error && jsonObject.has("equipo")) {
            val equipoJson = jsonObject.getJSONObject("equipo")

            // A missing id becomes 0, which displayEquipoData logs as critical.
            val id = equipoJson.optInt("id", 0)
            Log.d(TAG, "⭐ ID del equipo (JSON): $id")

            // Keys follow the server's spelling, such as "SKU", "Nombre" and "obra_id". Here every
            // missing text field becomes "" and every missing number becomes 0, whereas
            // parseEquipoFromMap leaves the optional fields null.
            equipo = Equipo(
                id = id,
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
        }

        // The message, SKU echo and suggestion default to "" when absent. Only error, equipo and
        // message are read by processEquipoResponse.
        return EquipoResponse(
            error = error,
            equipo = equipo,
            message = message,
            skuRequested = skuRequested,
            suggestion = suggestion
        )
    }

    /**
     * Procesa la respuesta convertida a objeto
     */
    private fun processEquipoResponse(equipoResponse: EquipoResponse) {
        // Acceder directamente al objeto parseado
        if (!equipoResponse.error) {
            // Equipo is null when error was false but the "equipo" key was missing, which reaches
            // the not-found branch below.
            val equipo = equipoResponse.equipo
            if (equipo != null) {
                Log.d(TAG, "Equipo encontrado: ${equipo.nombre}")
                Log.d(TAG, "Equipo.id del response: ${equipo.id}")
                displayEquipoData(equipo)
            } else {
                Log.e(TAG, "Equipo es null en la respuesta")
                showError("Equipo no encontrado en la respuesta.")
            }
        } else {
            // The text comes from the parsed "message" field, which parseEquipoResponse fills with
            // "" when the key is absent.
            val errorMsg = equipoResponse.message ?: "Error desconocido"
            Log.e(TAG, "Error en respuesta de la API: $errorMsg")
            showError(errorMsg)
        }
    }

    private fun parseEquipoFromMap(equipoMap: Map<String, Any?>): Equipo {
        Log.d(TAG, "=== parseEquipoFromMap DEBUG ===")
        Log.d(TAG, "Keys en equipoMap: ${equipoMap.keys}")
        Log.d(TAG, "Valor crudo de 'id': ${equipoMap["id"]}")
        Log.d(TAG, "Tipo de 'id': ${equipoMap["id"]?.javaClass?.simpleName}")

        // "as? Number" accepts any numeric type, so an id arriving as the Double 42.0 becomes 42.
        // A string "42" is not a Number and gives 0.
        val idParsed = (equipoMap["id"] as? Number)?.toInt() ?: 0
        Log.d(TAG, "⭐ ID parseado final: $idParsed")

        // Si el ID es 0, esto es un problema
        if (idParsed == 0) {
            // Only logs. The record is still built and returned with id 0.
            Log.e(TAG, "❌ ALERTA: ID es 0! equipoMap completo: $equipoMap")
        }

        // Identity and main text fields fall back to "" and numeric codes to 0. The remaining
        // fields stay null when missing or of another type.
        return Equipo(
            id = idParsed,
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

    private fun displayEquipoData(equipo: Equipo) {
        Log.d(TAG, "=== displayEquipoData ===")
        Log.d(TAG, "Equipo.id: ${equipo.id}, SKU: ${equipo.sku}, Nombre: ${equipo.nombre}")

        if (equipo.id == 0) {
            // Only logs. Display continues, and the id-0 record still becomes equipoData.
            Log.e(TAG, "❌ CRÍTICO: Equipo tiene ID = 0!")
        }

        // Guardar equipoData inmediatamente con el ID correcto
        equipoData = equipo
        Log.d(TAG, "✅ equipoData guardado ANTES de cargar imágenes - ID: ${equipoData?.id}")

        // setText on etRut below also fires the RUT watcher, so a loaded invalid RUT shows its
        // error at once.
        binding.etSku.setText(equipo.sku)
        binding.etNombre.setText(equipo.nombre)
        binding.etRut.setText(equipo.rut)
        binding.etSerie.setText(equipo.serie)
        binding.etMarca.setText(equipo.marca)
        binding.etModelo.setText(equipo.modelo)
        // For records from parseEquipoFromMap, descripcion can be null, and setText(null) leaves
        // the field empty.
        binding.etDescripcion.setText(equipo.descripcion)

        // Seleccionar la obra actual
        val obraActual = equipo.obraNombre
        Log.d(TAG, "Obra actual del equipo: $obraActual")
        Log.d(TAG, "Obras disponibles: ${obrasList.map { it.nombre }}")

        if (!obraActual.isNullOrEmpty()) {
            // The obra is matched by name, not id, and the first equal name wins. Index 0 maps to
            // spinner position 1.
            val indice = obrasList.indexOfFirst { it.nombre == obraActual }
            Log.d(TAG, "Índice de obra encontrado: $indice")
            if (indice >= 0) {
                // setSelection fires the spinner listener, which updates selectedObraId to that
                // obra's id.
                binding.spinnerObra.setSelection(indice + 1) // +1 por "Seleccione una obra"
                Log.d(TAG, "Obra seleccionada en spinner: ${indice + 1}")
            } else {
                // This also happens when obrasList is still empty, for example when Actualizar
                // runs before the obra request succeeded.
                Log.w(TAG, "Obra '$obraActual' no encontrada en la lista de obras disponibles")
            }
        } else {
            Log.d(TAG, "No hay obra asignada al equipo")
        }

        // Cargar imágenes del equipo con el ID correcto
        Log.d(TAG, "🔄 Llamando a loadImagenes()...")
        // Images reload on every display, so each loadEquipoData call also refreshes the strip.
        loadImagenes()
    }

    private fun loadImagenes() {
        Log.d(TAG, "=== LOAD IMAGENES ===")
        Log.d(TAG, "SKU del equipo: $skuEquipo")

        // Without a SKU the strip is hidden and the empty placeholder is shown, with no network
        // call.
        if (skuEquipo.isNullOrEmpty()) {
            Log.e(TAG, "❌ No hay SKU del equipo")
            binding.layoutNoImagenes.visibility = View.VISIBLE
            binding.recyclerViewImagenes.visibility = View.GONE
            return
        }

        Log.d(TAG, "📸 Cargando imágenes usando SKU: $skuEquipo")

        lifecycleScope.launch {
            try {
                Log.d(TAG, "🌐 Haciendo petición GET a get_imagenes.php?sku=$skuEquipo")
                Log.d(TAG, "🌐 URL completa: https://qrapp.example/appQR/api/get_imagenes.php?sku=$skuEquipo")

                val response = withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher, and the activity is passed as the context
                    // argument.
                    requestImagenes(this@EditEquipoActivity)
                }

                Log.d(TAG, "Respuesta recibida - Código: ${response.code()}")

                // Verificar si la respuesta es exitosa basándose en el código HTTP
                if (!response.isSuccessful) {
                    // A non-2xx response shows the empty placeholder. The error body is read once,
                    // only for logging.
                    val errorBody = response.errorBody()?.string() ?: "Sin body"
                    Log.e(TAG, "❌ Error HTTP ${response.code()}: $errorBody")
                    binding.recyclerViewImagenes.visibility = View.GONE
                    binding.layoutNoImagenes.visibility = View.VISIBLE
                    return@launch
                }

                // En este punto sabemos que la respuesta fue exitosa (200-299)
                if (!response.isSuccessful) {
                    val errorBody = response.errorBody()?.string()
                    Log.e(TAG, "❌ Error HTTP ${response.code()}")
                    Log.e(TAG, "Error body: $errorBody")
                    binding.recyclerViewImagenes.visibility = View.GONE
                    binding.layoutNoImagenes.visibility = View.VISIBLE
                    return@launch
                }

                // Procesar la respuesta exitosa
                val responseBody = response.body()
                Log.d(TAG, "Response body type: ${responseBody?.javaClass?.simpleName}")

                if (responseBody != null) {
                    // Verificar si la respuesta está encriptada
                    val isEncrypted = EncryptionUtils.isResponseEncrypted(responseBody)
                    Log.d(TAG, "¿Respuesta encriptada? $isEncrypted")

                    // La estructura puede ser diferente según si está encriptada o no
                    if (!isEncrypted) {
                        // Respuesta no encriptada - procesar directamente
                        Log.d(TAG, "Respuesta no encriptada, procesando directamente")

                        Log.d(TAG, "Response body completo: $responseBody")

                        // Intentar extraer el campo 'data' si existe
                        val data = responseBody["data"] as? Map<*, *>

                        if (data != null) {
                            Log.d(TAG, "Data extraído: $data")

                            // On this path a missing "success" counts as false and a missing
                            // "error" counts as true, so both flags must be sent explicitly before
                            // images are shown.
                            val success = (data["success"] as? Boolean) ?: false
                            val hasError = (data["error"] as? Boolean) ?: true

                            Log.d(TAG, "Success: $success, Error: $hasError")

                            if (success && !hasError) {
                                val imagenesArray = data["imagenes"] as? List<*>
                                Log.d(TAG, "imagenesArray: $imagenesArray")
                                Log.d(TAG, "imagenesArray size: ${imagenesArray?.size}")

                                val imagenesTemp = mutableListOf<ImagenData>()

                                if (imagenesArray != null && imagenesArray.isNotEmpty()) {
                                    // Each item is cast to a map without a check. A non-map item
                                    // throws ClassCastException, which the outer catch turns into
                                    // the empty placeholder.
                                    imagenesArray.forEach { item ->
                                        val imgMap = item as Map<*, *>
                                        Log.d(TAG, "Procesando imagen: $imgMap")

                                        // Missing image fields default to 0 or "", so a partial
                                        // entry still appears with blanks.
                                        val imagen = ImagenData(
                                            id = (imgMap["id"] as? Number)?.toInt() ?: 0,
                                            nombreArchivo = imgMap["nombre_archivo"] as? String ?: "",
                                            url = imgMap["url"] as? String ?: "",
                                            fecha = imgMap["fecha"] as? String ?: ""
                                        )

                                        Log.d(TAG, "Imagen creada: $imagen")
                                        imagenesTemp.add(imagen)
                                    }
                                }

                                // Total and directory are read only for the log. The list itself
                                // decides what is shown.
                                val total = (data["total"] as? Number)?.toInt() ?: 0
                                val directorio = data["directorio"] as? String ?: "N/A"

                                Log.d(TAG, "✅ Imágenes cargadas exitosamente:")
                                Log.d(TAG, "  - Total: $total")
                                Log.d(TAG, "  - Directorio: $directorio")
                                Log.d(TAG, "  - Lista size: ${imagenesTemp.size}")

                                imagenesTemp.forEachIndexed { index, imagen ->
                                    Log.d(TAG, "  [$index] ID:${imagen.id} - ${imagen.nombreArchivo}")
                                    Log.d(TAG, "      URL: ${imagen.url}")
                                }

                                if (imagenesTemp.isNotEmpty()) {
                                    Log.d(TAG, "📋 Actualizando UI con ${imagenesTemp.size} imágenes (NO encriptado)...")

                                    // Limpiar y actualizar imagenesList
                                    imagenesList.clear()
                                    Log.d(TAG, "imagenesList limpiado")

                                    // The list is updated in place because the adapter was
                                    // constructed with this list.
                                    imagenesList.addAll(imagenesTemp)
                                    Log.d(TAG, "imagenesList.size después de addAll: ${imagenesList.size}")
                                    Log.d(TAG, "imagenesAdapter es null: ${imagenesAdapter == null}")
                                    Log.d(TAG, "imagenesAdapter itemCount: ${imagenesAdapter?.itemCount ?: 0}")

                                    // A full refresh, since the whole list was replaced.
                                    imagenesAdapter?.notifyDataSetChanged()

                                    Log.d(TAG, "Adapter notificado - nuevo itemCount: ${imagenesAdapter?.itemCount ?: 0}")

                                    // Mostrar RecyclerView con fondo rosado
                                    binding.recyclerViewImagenes.visibility = View.VISIBLE
                                    binding.layoutNoImagenes.visibility = View.GONE

                                    Log.d(TAG, "✅ RecyclerView VISIBLE (fondo rosado), layoutNoImagenes GONE")

                                    // Registrar dimensiones tras el layout
                                    binding.recyclerViewImagenes.post {
                                        // The posted block runs after layout, so the logged size
                                        // is the laid-out one. It has no effect on the UI.
                                        val height = binding.recyclerViewImagenes.height
                                        val width = binding.recyclerViewImagenes.width
                                        val childCount = binding.recyclerViewImagenes.childCount

                                        Log.d(TAG, "📐 RecyclerView dimensiones: ${width}x${height}")
                                        Log.d(TAG, "📐 RecyclerView childCount: $childCount")
                                    }

                                    Toast.makeText(
                                        this@EditEquipoActivity,
                                        "✅ ${imagenesTemp.size} imagen(es) cargada(s)",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // Returns so none of the failure branches below run after a
                                    // successful update.
                                    return@launch
                                } else {
                                    // The empty case does not clear imagenesList, so any earlier
                                    // images stay in the adapter while the strip is hidden.
                                    Log.w(TAG, "⚠️ No hay imágenes en el array (lista vacía)")
                                    binding.recyclerViewImagenes.visibility = View.GONE
                                    binding.layoutNoImagenes.visibility = View.VISIBLE
                                    return@launch
                                }
                            } else {
                                // The server's message is only logged. The user sees just the
                                // empty placeholder.
                                val message = data["message"] as? String
                                Log.e(TAG, "❌ Error en respuesta: ${message ?: "Error desconocido"}")
                                binding.recyclerViewImagenes.visibility = View.GONE
                                binding.layoutNoImagenes.visibility = View.VISIBLE
                            }
                        } else {
                            Log.e(TAG, "❌ No se pudo extraer 'data' de responseBody")
                            Log.e(TAG, "Keys disponibles: ${responseBody.keys}")
                            binding.recyclerViewImagenes.visibility = View.GONE
                            binding.layoutNoImagenes.visibility = View.VISIBLE
                        }
                    } else {
                        // Respuesta encriptada - verificar 'error' explícitamente
                        Log.d(TAG, "🔐 Procesando respuesta ENCRIPTADA de imágenes")

                        // On the encrypted path "data" must be a string. Any other type yields
                        // null and the empty-data branch.
                        val encryptedData = responseBody["data"] as? String
                        Log.d(TAG, "Encrypted data length: ${encryptedData?.length ?: 0}")

                        if (encryptedData != null) {
                            val decryptedJson = EncryptionUtils.decrypt(encryptedData)
                            Log.d(TAG, "Decrypted data length: ${decryptedJson?.length ?: 0}")

                            if (decryptedJson != null) {
                                try {
                                    val jsonObject = JSONObject(decryptedJson)

                                    // Verificar 'error' explícitamente
                                    val success = jsonObject.optBoolean("success", false)
                                    // The same defaults as the plain path: success false and error
                                    // true when absent.
                                    val hasError = jsonObject.optBoolean("error", true)

                                    Log.d(TAG, "JSON parseado - success: $success, error: $hasError")

                                    // Solo procesar si success=true Y error=false
                                    if (success && !hasError) {
                                        Log.d(TAG, "✅ Success=true, Error=false - Procesando imágenes...")

                                        // optJSONArray returns null for a missing or non-array
                                        // "imagenes", which leads to an empty list below.
                                        val imagenesArray = jsonObject.optJSONArray("imagenes")

                                        Log.d(TAG, "imagenesArray: $imagenesArray")
                                        Log.d(TAG, "imagenesArray es null: ${imagenesArray == null}")
                                        Log.d(TAG, "imagenesArray length: ${imagenesArray?.length() ?: 0}")

                                        val imagenesTemp = mutableListOf<ImagenData>()

                                        if (imagenesArray != null) {
                                            Log.d(TAG, "Iterando ${imagenesArray.length()} imágenes...")
                                            for (i in 0 until imagenesArray.length()) {
                                                val imgJson = imagenesArray.getJSONObject(i)
                                                Log.d(TAG, "Imagen [$i]: $imgJson")

                                                // Unlike the plain path these getters are strict.
                                                // One entry lacking "id", "nombre_archivo", "url" or
                                                // "fecha" throws JSONException, and the catch below
                                                // hides the whole strip.
                                                val imagen = ImagenData(
                                                    id = imgJson.getInt("id"),
                                                    nombreArchivo = imgJson.getString("nombre_archivo"),
                                                    url = imgJson.getString("url"),
                                                    fecha = imgJson.getString("fecha")
                                                )

                                                Log.d(TAG, "ImagenData creado: $imagen")
                                                imagenesTemp.add(imagen)
                                            }
                                        } else {
                                            Log.w(TAG, "⚠️ imagenesArray es NULL")
                                        }

                                        Log.d(TAG, "✅ Imágenes desencriptadas exitosamente: ${imagenesTemp.size} imágenes")
                                        imagenesTemp.forEachIndexed { index, imagen ->
                                            Log.d(TAG, "  [$index] ${imagen.nombreArchivo}")
                                        }

                                        // The same in-place replacement and visibility switch as
                                        // the plain path.
                                        if (imagenesTemp.isNotEmpty()) {
                                            Log.d(TAG, "📋 Actualizando UI con ${imagenesTemp.size} imágenes...")

                                            // Limpiar y actualizar imagenesList
                                            imagenesList.clear()
                                            Log.d(TAG, "imagenesList limpiado")

                                            imagenesList.addAll(imagenesTemp)

                                            imagenesAdapter?.notifyDataSetChanged()

                                            binding.recyclerViewImagenes.visibility = View.VISIBLE
                                            binding.layoutNoImagenes.visibility = View.GONE

                                            Log.d(TAG, "✅ RecyclerView VISIBLE con ${imagenesList.size} imágenes")

                                            // Registrar dimensiones tras el layout
                                            binding.recyclerViewImagenes.post {
                                                val height = binding.recyclerViewImagenes.height
                                                Log.d(TAG, "📐 RecyclerView dimensiones: ${binding.recyclerViewImagenes.width}x$height")
                                            }

                                            Toast.makeText(
                                                this@EditEquipoActivity,
                                                "✅ ${imagenesTemp.size} imagen(es) cargada(s)",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            return@launch
                                        } else {
                                            // As on the plain path, imagenesList keeps its earlier
                                            // entries while hidden.
                                            Log.w(TAG, "⚠️ No hay imágenes para este equipo (lista vacía)")
                                            binding.recyclerViewImagenes.visibility = View.GONE
                                            binding.layoutNoImagenes.visibility = View.VISIBLE
                                            return@launch
                                        }
                                    } else {
                                        // The decrypted message is only logged. The user sees the
                                        // empty placeholder.
                                        Log.e(TAG, "❌ Error en respuesta desencriptada: ${jsonObject.optString("message", "Error desconocido")}")
                                        binding.recyclerViewImagenes.visibility = View.GONE
                                        binding.layoutNoImagenes.visibility = View.VISIBLE
                                    }
                                } catch (e: Exception) {
                                    // Covers both malformed decrypted JSON and entries missing
                                    // required fields.
                                    Log.e(TAG, "Error al parsear JSON desencriptado: ${e.message}", e)
                                    binding.recyclerViewImagenes.visibility = View.GONE
                                    binding.layoutNoImagenes.visibility = View.VISIBLE
                                }
                            } else {
                                // EncryptionUtils.decrypt returned null, so the payload cannot be
                                // read.
                                Log.e(TAG, "❌ No se pudo desencriptar los datos")
                                binding.recyclerViewImagenes.visibility = View.GONE
                                binding.layoutNoImagenes.visibility = View.VISIBLE
                            }
                        } else {
                            Log.e(TAG, "❌ Datos encriptados vacíos")
                            binding.recyclerViewImagenes.visibility = View.GONE
                            binding.layoutNoImagenes.visibility = View.VISIBLE
                        }
                    }
                } else {
                    Log.e(TAG, "❌ Response body es null")
                    binding.recyclerViewImagenes.visibility = View.GONE
                    binding.layoutNoImagenes.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Any other exception, including network failures and bad casts, ends with the
                // empty placeholder and no toast.
                Log.e(TAG, "❌ Excepción al cargar imágenes", e)
                binding.recyclerViewImagenes.visibility = View.GONE
                binding.layoutNoImagenes.visibility = View.VISIBLE
            }
        }
    }

    private fun mostrarImagenCompleta(imagen: ImagenData) {
        // The viewer receives the image's url, file name and date as "url", "nombre" and "fecha"
        // extras.
        val intent = Intent(this, FullScreenImageActivity::class.java).apply {
            putExtra("url", imagen.url)
            putExtra("nombre", imagen.nombreArchivo)
            putExtra("fecha", imagen.fecha)
        }
        startActivity(intent)
    }

    private fun saveEquipo() {
        // All fields are trimmed, so input made only of spaces counts as empty for the
        // required-field check.
        val nombre = binding.etNombre.text.toString().trim()
        val rut = binding.etRut.text.toString().trim()
        val serie = binding.etSerie.text.toString().trim()
        val marca = binding.etMarca.text.toString().trim()
        val modelo = binding.etModelo.text.toString().trim()
        val descripcion = binding.etDescripcion.text.toString().trim()

        // Validar campos obligatorios
        if (nombre.isNotEmpty() && rut.isNotEmpty()) {
            // Validar RUT
            if (!RutValidator.isValid(rut)) {
                // isValid makes the decision. getErrorMessage gives the text, with a generic
                // fallback when it returns null.
                val errorMsg = RutValidator.getErrorMessage(rut) ?: "RUT inválido"
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
                // Moves focus to the RUT field so the user can correct it directly.
                binding.etRut.requestFocus()
                return
            }

            // Obtener el username del usuario logueado
            val sharedPref = getSharedPreferences("UserPrefs", MODE_PRIVATE)
            // The username comes from the "UserPrefs" preferences under "userUsername" and
            // defaults to "admin" when the key is absent.
            val username = sharedPref.getString("userUsername", "admin") ?: "admin"

            // Disables the form for the whole request. Every branch below calls showLoading(false)
            // again.
            showLoading(true)

            // Hacer la llamada HTTP a la API
            lifecycleScope.launch {
                try {
                    val response = withContext(Dispatchers.IO) {
                        // Runs on the IO dispatcher with the activity as context, the trimmed
                        // fields and the username.
                        requestUpdateEquipo(
                            context = this@EditEquipoActivity,
                            nombre = nombre,
                            rut = rut,
                            serie = serie,
                            marca = marca,
                            modelo = modelo,
                            descripcion = descripcion,
                            usuario = username
                        )
                    }

                    if (response.isSuccessful) {
                        val updateResponse = response.body()

                        // All three must hold: a body, error false and updated true. For example,
                        // error false with updated false goes to the else branch with the server's
                        // message.
                        if (updateResponse != null && !updateResponse.error && updateResponse.updated) {
                            showLoading(false)

                            // Mostrar mensaje de éxito
                            Toast.makeText(
                                this@EditEquipoActivity,
                                "Equipo actualizado exitosamente en la base de datos",
                                Toast.LENGTH_SHORT
                            ).show()

                            // Usar el equipo retornado por la API, o crear uno actualizado localmente
                            val equipoActualizado = updateResponse.equipo ?: run {
                                // Fallback: crear equipo con los datos ingresados
                                equipoData?.copy(
                                    nombre = nombre,
                                    rut = rut,
                                    marca = marca,
                                    modelo = modelo,
                                    serie = serie,
                                    descripcion = descripcion
                                )
                            }

                            // Crear resultado con los datos actualizados
                            val resultIntent = Intent()
                            // The caller reads "equipo_updated" as true and the record from
                            // "equipo_data". Either the server's record or the local copy is sent.
                            resultIntent.putExtra("equipo_updated", true)
                            // The value is null when the API returned no equipo and no equipoData
                            // was loaded.
                            resultIntent.putExtra("equipo_data", equipoActualizado)

                            // The result is set only on this path. Every failure keeps the screen
                            // open with the error shown.
                            setResult(RESULT_OK, resultIntent)
                            finish()
                        } else {
                            showLoading(false)
                            // A null body, or a null message in it, falls back to the generic
                            // text.
                            val errorMessage = updateResponse?.message ?: "Error al actualizar el equipo"
                            showError(errorMessage)
                        }
                    } else {
                        showLoading(false)
                        // Only 404 and 500 get their own wording. Other non-2xx codes show the
                        // numeric code.
                        val errorMessage = when (response.code()) {
                            404 -> "Equipo no encontrado"
                            500 -> "Error del servidor"
                            else -> "Error: ${response.code()}"
                        }
                        showError(errorMessage)
                    }
                } catch (e: Exception) {
                    showLoading(false)
                    Log.e(TAG, "Error al actualizar equipo", e)
                    // The raw exception message is shown, which can be "null" when the exception
                    // has none.
                    showError("Error de conexión: ${e.message}")
                }
            }
        } else {
            Toast.makeText(this, "Nombre y RUT son obligatorios", Toast.LENGTH_SHORT).show()
        }
    }

    private fun enableFields(enabled: Boolean) {
        // Habilitar/deshabilitar campos
        binding.etSku.isEnabled = false // El SKU no se puede cambiar
        binding.etNombre.isEnabled = enabled
        binding.etRut.isEnabled = enabled

        // The obra spinner follows the same enabled state as the text fields.
        binding.spinnerObra.isEnabled = enabled
        binding.etSerie.isEnabled = enabled
        binding.etMarca.isEnabled = enabled
        binding.etModelo.isEnabled = enabled
        binding.etDescripcion.isEnabled = enabled

        // Both buttons follow the argument here, and showLoading sets them as well.
        binding.btnGuardar.isEnabled = enabled
        binding.btnActualizar.isEnabled = enabled
    }

    private fun showLoading(show: Boolean) {
        // Drives the progress bar and the whole form together. enableFields below applies the same
        // state to every field.
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.btnGuardar.isEnabled = !show
        // Cancelar is toggled only here, so it stays disabled for as long as a request is in
        // progress.
        binding.btnCancelar.isEnabled = !show
        binding.btnActualizar.isEnabled = !show
        enableFields(!show)
    }

    private fun showError(message: String) {
        // The error stays visible in tvError until uploadImage hides it. No other method clears
        // it.
        binding.tvError.text = message
        binding.tvError.visibility = View.VISIBLE
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putString accepts null, so a state saved before any camera launch restores both fields
        // as null in onCreate.
        outState.putString("currentPhotoUri", currentPhotoUri?.toString())
        outState.putString("currentPhotoFile", currentPhotoFile?.path)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the camera or gallery. An expired
        // session closes the screen without setting a result.
        if (!sessionManager.checkSessionValidity()) {
            Toast.makeText(this, "⏱️ Sesión expirada", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super handles back navigation, and finish() then closes this activity.
        super.onBackPressed()
        finish()
    }
}
