/*
 * Main screen that scans a QR code and opens the scanned SKU in an editor when a session is
 * active, or in a read-only detail screen otherwise. Scanning runs from the scan button through a
 * camera permission check to the scan launcher, whose result reaches processScannedCode. The
 * detail screen can hand back a request to scan again, which restarts the same chain. The
 * isLoggedIn and currentUsername fields hold the session state: checkSessionStatus loads them,
 * saveSession sets them, performLogout clears them, and updateUI redraws the drawer from them.
 * Login checks credentials against in-memory maps after a delay and stores a session only for
 * accounts whose role is admin.
 */
package com.dordanex.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import com.dordanex.qrscanner.databinding.ActivityMainBinding
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, before any listener or onResume can use it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionManager: SessionManager

    companion object {
        private const val TAG = "MainActivity"
        /**
         * PREFS_NAME, KEY_IS_LOGGED_IN and KEY_USERNAME are what checkSessionStatus reads to
         * rebuild the session fields.
         */
        private const val PREFS_NAME = "UserPrefs"
        private const val KEY_IS_LOGGED_IN = "isLoggedIn"
        private const val KEY_USERNAME = "userUsername"
        private const val KEY_PASSWORD = "userPassword"
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity is started. A denial only shows a toast, so the user has to tap scan again to
     * be asked again.
     */
    private val requestCameraPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            startQrScan()
        } else {
            Toast.makeText(
                this,
                "Se necesita permiso de cámara para escanear códigos QR",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    lateinit var binding: ActivityMainBinding

    private var isLoggedIn = false
    private var currentUsername: String? = null

    /**
     * Null contents means the scan ended without a code, for example when the user backs out; only
     * a non-null value reaches processScannedCode.
     */
    private val barcodeLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { scannedCode ->
            processScannedCode(scannedCode)
        } ?: run {
            Toast.makeText(this, "Escaneo cancelado", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Results from the read-only detail screen; anything other than RESULT_OK with
     * EXTRA_SCAN_ANOTHER set to true is ignored.
     */
    private val productDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data?.getBooleanExtra(ProductDetailActivity.EXTRA_SCAN_ANOTHER, false) == true) {
                Log.d(TAG, "Usuario solicitó escanear otro código, abriendo scanner...")
                // Goes through the permission check rather than straight to startQrScan, because
                // the camera permission may have been revoked in the meantime.
                checkCameraPermission()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Created before the listeners are attached, since login, logout and onResume all depend
        // on it.
        sessionManager = SessionManager(this)

        setupToolbar()
        setupDrawer()
        setupVersion()
        checkSessionStatus()
        setupClickListeners()
    }
    
    private fun setupVersion() {
        binding.tvVersion.text = "Versión 1.1.1 • Octubre 2025"
    }

    /**
     * Runs on every return to the screen, including the first resume right after onCreate.
     */
    override fun onResume() {
        super.onResume()
        
        if (isLoggedIn) {
            // Verificar si la sesión sigue siendo válida
            if (!sessionManager.checkSessionValidity()) {
                Toast.makeText(this, "⏱️ Sesión expirada. Por favor, inicia sesión nuevamente.", Toast.LENGTH_LONG).show()
                // La sesión expiró, actualizar UI
                isLoggedIn = false
                currentUsername = null
            }
        }
        
        // Reloads both fields from the preference file and redraws, so the final state follows
        // what is stored there.
        checkSessionStatus()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)

        // The navigation icon toggles the drawer, closing it when open and opening it otherwise.
        binding.toolbar.setNavigationOnClickListener {
            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }
        }
    }

    private fun setupDrawer() {
    }

    private fun setupClickListeners() {
        binding.btnScan.setOnClickListener {
            checkCameraPermission()
        }

        binding.btnLogin.setOnClickListener {
            performLogin()
        }

        binding.btnLogout.setOnClickListener {
            performLogout()
        }
    }

    /**
     * Defaults of false and null mean that a missing file or missing keys produce the logged-out
     * layout.
     */
    fun checkSessionStatus() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        isLoggedIn = prefs.getBoolean(KEY_IS_LOGGED_IN, false)
        currentUsername = prefs.getString(KEY_USERNAME, null)

        Log.d(TAG, "Verificando sesión: isLoggedIn=$isLoggedIn, username=$currentUsername")
        updateUI()
    }

    private fun updateUI() {
        // Asegurarse de que el icono de usuario esté visible siempre
        binding.userIconContainer.visibility = View.VISIBLE
        
        // Configurar el clic en el icono de usuario para abrir el drawer
        binding.userIconContainer.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }

        // Needs both the flag and a non-empty name: a stored flag of true with a null username
        // shows the logged-out layout, while isLoggedIn itself stays true for processScannedCode.
        if (isLoggedIn && !currentUsername.isNullOrEmpty()) {
            // Sesión activa
            binding.ivUserIcon.setBackgroundResource(R.drawable.circle_user_background)

            // Actualizar UI del drawer
            binding.layoutDrawerLogin.visibility = View.GONE
            binding.layoutDrawerLogueado.visibility = View.VISIBLE
            binding.tvDrawerUsuario.text = "Usuario: $currentUsername"
            binding.tvEstadoSesion.text = "✅ Sesión activa como $currentUsername"
            binding.tvEstadoSesion.setTextColor(0xFF4CAF50.toInt())
            binding.tvAccionEscaneo.text = "✏️ Editar equipos directamente"
            binding.tvAccionEscaneo.setTextColor(0xFF4CAF50.toInt())
        } else {
            // Sesión inactiva (círculo gris)
            binding.ivUserIcon.setBackgroundResource(R.drawable.circle_user_gray)

            // Actualizar UI del drawer
            binding.layoutDrawerLogin.visibility = View.VISIBLE
            binding.layoutDrawerLogueado.visibility = View.GONE
            binding.tvEstadoSesion.text = "🔓 Sin sesión activa"
            binding.tvEstadoSesion.setTextColor(0xFF757575.toInt())
            binding.tvAccionEscaneo.text = "📋 Ver detalles (solo lectura)"
            binding.tvAccionEscaneo.setTextColor(0xFF9E9E9E.toInt())
        }
    }

    private fun performLogin() {
        // The username is trimmed and lowercased, so "  Admin " matches "admin"; the password is
        // only trimmed, so its case must match exactly.
        val username = binding.etUsername.text.toString().trim().lowercase()
        val password = binding.etPassword.text.toString().trim()

        if (username.isNotEmpty() && password.isNotEmpty()) {
            // Validar usuarios predefinidos
            val validUsers = mapOf(
                "admin" to "admin123",
                "usuario" to "usuario123",
                "test" to "test123"
            )

            // Roles decide who may log in: admin/admin123 and test/test123 map to admin and
            // succeed, while usuario/usuario123 passes the password check but is refused with the
            // read-only message.
            val userRoles = mapOf(
                "admin" to "admin",
                "usuario" to "usuario",
                "test" to "admin"
            )

            // Disables the login and scan buttons for the duration; every branch below, including
            // the catch, calls showLoading(false) to re-enable them.
            showLoading(true)
            // lifecycleScope cancels this coroutine when the activity is destroyed, so the UI
            // calls after the delay do not run on a dead activity.
            lifecycleScope.launch {
                try {
                    // Simular delay de red
                    withContext(Dispatchers.IO) {
                        // The sleep runs on the IO dispatcher, so the main thread stays free, and
                        // the code after withContext resumes on the main thread for the UI work.
                        Thread.sleep(800)
                    }

                    // Validar credenciales (simulado)
                    val passwordMatch = validUsers[username] == password

                    if (passwordMatch) {
                        val role = userRoles[username] ?: "usuario"

                        // Verificar que el rol sea admin para poder escribir
                        if (role == "admin") {
                            // saveSession updates the fields, and checkSessionStatus below then
                            // reloads them from preferences and redraws the drawer.
                            saveSession(username, password)
                            showLoading(false)
                            Toast.makeText(this@MainActivity, "✅ Bienvenido $username!", Toast.LENGTH_SHORT).show()
                            binding.etUsername.text?.clear()
                            binding.etPassword.text?.clear()
                            binding.drawerLayout.closeDrawer(GravityCompat.START)
                            checkSessionStatus()
                        } else {
                            // Rol usuario: solo lectura
                            showLoading(false)
                            Toast.makeText(
                                this@MainActivity,
                                "❌ Rol 'usuario' solo permite lectura. Contacte al administrador.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        showLoading(false)
                        Toast.makeText(this@MainActivity, "❌ Credenciales incorrectas", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    showLoading(false)
                    Log.e(TAG, "Error en login", e)
                    Toast.makeText(this@MainActivity, "❌ Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        } else {
            Toast.makeText(this, "Ingrese usuario y contraseña", Toast.LENGTH_SHORT).show()
        }
    }

    private fun performLogout() {
        // The fields are cleared directly and updateUI redraws from them without re-reading
        // preferences.
        sessionManager.logout()
        isLoggedIn = false
        currentUsername = null

        Toast.makeText(this, "✅ Sesión cerrada", Toast.LENGTH_SHORT).show()
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        updateUI()
    }

    /**
     * Updates only the session store and the two fields; it does not redraw, so a caller must
     * follow with checkSessionStatus or updateUI.
     */
    fun saveSession(username: String, password: String) {
        sessionManager.saveSession(username, password)
        isLoggedIn = true
        currentUsername = username
        
        Log.d(TAG, "Sesión guardada para usuario: $username")
    }

    private fun checkCameraPermission() {
        when {
            // With the permission already granted, scanning starts at once; otherwise the system
            // dialog is shown and its answer arrives in requestCameraPermission.
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                startQrScan()
            }
            else -> {
                requestCameraPermission.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun startQrScan() {
        // Limits decoding to QR codes, uses camera 0, and runs the capture in
        // CaptureActivityPortrait with orientation locked.
        val options = ScanOptions().apply {
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            setPrompt("Escanea el código QR del equipo")
            setCameraId(0)
            setBeepEnabled(true)
            setBarcodeImageEnabled(true)
            setOrientationLocked(true)
            captureActivity = CaptureActivityPortrait::class.java
        }
        barcodeLauncher.launch(options)
    }

    private fun processScannedCode(scannedCode: String) {
        try {
            // Trimming turns a whitespace-only code into an empty SKU, which takes the invalid-SKU
            // branch.
            val sku = scannedCode.trim()
            if (sku.isNotEmpty()) {
                Log.d(TAG, "SKU escaneado: $sku")
                Log.d(TAG, "Sesión activa: $isLoggedIn")
                
                // The editor is opened with startActivity, so nothing comes back from it; the
                // read-only screen goes through productDetailLauncher so that its scan-another
                // result can restart scanning. Both receive the SKU under the "sku" extra.
                if (isLoggedIn) {
                    // Sesión activa: abrir directamente en modo edición
                    Toast.makeText(this, "Cargando equipo para editar...", Toast.LENGTH_SHORT).show()
                    val intent = Intent(this, EditEquipoActivity::class.java).apply {
                        putExtra("sku", sku)
                    }
                    startActivity(intent)
                } else {
                    // Sin sesión: abrir ProductDetailActivity en modo solo lectura
                    val intent = Intent(this, ProductDetailActivity::class.java).apply {
                        putExtra("sku", sku)
                    }
                    productDetailLauncher.launch(intent)
                }
            } else {
                Toast.makeText(this, "SKU de equipo inválido: vacío", Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Error al procesar el código QR: ${e.message}", Toast.LENGTH_LONG).show()
            Log.e(TAG, "Error al procesar código QR", e)
        }
    }

    /**
     * Hides the progress bar and re-enables the login and scan buttons when show is false; the
     * login coroutine calls it around its delay.
     */
    fun showLoading(show: Boolean) {
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.btnLogin.isEnabled = !show
        binding.btnScan.isEnabled = !show
    }

    override fun onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
