/*
 * Robolectric tests drive EditEquipoActivity against FakeApi's mock web server. Before each test
 * an admin session is saved, and every request is recorded and then answered by its last path
 * segment from fields holding canned replies. A test swaps one of those fields to change what the
 * server says next. The helpers start the activity, wait until obras, equipo and images have
 * loaded, grant a permission on a second click, answer the gallery with a JPEG, and split the
 * recorded multipart upload into named parts. Views are reached through a fresh
 * ActivityEditEquipoBinding over the current content view.
 */
package com.dordanex.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import com.dordanex.qrscanner.databinding.ActivityEditEquipoBinding
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditEquipoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled on the server's thread and read on the test thread, so the helpers touch it inside
     * synchronized.
     */
    private val requests = mutableListOf<RecordedRequest>()
    /**
     * Read by the route on every images request; the text URL is replaced there with the server's
     * /img address, so thumbnails load from the same server.
     */
    private var imagenes = """{"encrypted": false, "data": {"success": true, "error": false, "total": 1,
        "imagenes": [{"id": 3, "nombre_archivo": "foto1.jpg", "url": "URL/foto1.jpg", "fecha": "2025-10-01"}]}}"""
    /**
     * These replies are vars so a test can change them before its next request.
     */
    private var producto = FakeApi.json(ProductDetailActivityTest.PRODUCTO)
    private var update = FakeApi.json("""{"error": false, "message": "ok", "updated": true, "equipo": ${ProductDetailActivityTest.EQUIPO}}""")
    private var upload = FakeApi.json("""{"success": true, "error": false, "imagen": {"id": 4, "nombre_archivo": "f.jpg", "url": "u", "fecha": "f"}}""")
    /**
     * Set by the content resolver's stream supplier to the thread that opened the picked image.
     */
    private var galleryReadOn: Thread? = null
    /**
     * Kept so a test can recreate the activity while it waits for a camera result.
     */
    private lateinit var controller: ActivityController<EditEquipoActivity>

    @Before
    fun routes() {
        // Saves an admin session; its user name is what the update later sends as username.
        SessionManager(app).saveSession("admin", "admin123")
        FakeApi.route { request ->
            synchronized(requests) { requests.add(request) }
            // encodedPath leaves out the query, so producto.php?sku=EQ-001 routes as producto.php;
            // any other path, such as /img/foto1.jpg, gets a 40x30 JPEG.
            when (request.requestUrl!!.encodedPath.substringAfterLast('/')) {
                "get_obras_lista.php" -> FakeApi.json("""{"success": true, "data": [{"id": 1, "nombre": "Obra Central"}, {"id": 2, "nombre": "Obra Norte"}]}""")
                "producto.php" -> producto
                "get_imagenes.php" -> FakeApi.json(imagenes.replace("URL", FakeApi.server.url("/img").toString()))
                "simple_update.php" -> update
                "upload_imagen.php" -> upload
                else -> MockResponse().setBody(okio.Buffer().write(jpeg(40, 30)))
            }
        }
    }

    /**
     * Paths keep their query, for example /appQR/api/get_imagenes.php?sku=EQ-001.
     */
    private fun paths() = synchronized(requests) { requests.map { it.path!! } }

    private fun jpeg(width: Int, height: Int): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        // A blank ARGB bitmap of the given size, compressed at quality 90.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return out.toByteArray()
    }

    private fun start(): EditEquipoActivity {
        // EQ-001 is the sku that every expected request carries.
        val intent = Intent(app, EditEquipoActivity::class.java).putExtra("sku", "EQ-001")
        // setup() drives the activity through create, start and resume, so its loads begin here.
        controller = Robolectric.buildActivity(EditEquipoActivity::class.java, intent).setup()
        return controller.get()
    }

    private fun loaded(): EditEquipoActivity {
        val activity = start()
        // The images request and a hidden progress bar together mark the end of the load sequence;
        // after that, either the list or the empty view becomes visible once the reply is applied.
        waitFor { paths().any { "get_imagenes.php" in it } && activity.binding().progressBar.visibility == View.GONE }
        waitFor { activity.binding().recyclerViewImagenes.visibility == View.VISIBLE || activity.binding().layoutNoImagenes.visibility == View.VISIBLE }
        return activity
    }

    /**
     * Binds anew on each call over the receiver's current content view.
     */
    private fun EditEquipoActivity.binding() =
        ActivityEditEquipoBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))

    /** Clicks the button, checks that it asks for the permission, grants it, clicks again: what it launched. */
    private fun launchedAfterGrant(activity: EditEquipoActivity, button: View, permission: String): Intent {
        button.performClick()
        // single() also checks that the first click asked for exactly one permission.
        assertEquals(permission, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(permission)
        button.performClick()
        // Consumes the launch made by the second click.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** Answers the gallery's launch with a picked JPEG of the given width, noting the thread that reads it. */
    private fun pick(activity: EditEquipoActivity, width: Int): Intent {
        val gallery = launchedAfterGrant(activity, activity.binding().btnSeleccionarImagen, Manifest.permission.READ_MEDIA_IMAGES)
        val picked = Uri.parse("content://media/external/images/media/1")
        // Height is three quarters of the width: 800 gives 800x600, and 80 gives 80x60.
        val bytes = jpeg(width, width * 3 / 4)
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) {
            galleryReadOn = Thread.currentThread()
            bytes.inputStream()
        }
        // Delivers RESULT_OK with the picked uri as data, which leads the activity to read and
        // upload it.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
        return gallery
    }

    /**
     * The default of 2 counts the first images load plus the reload after an upload.
     */
    private fun uploaded(imageLoads: Int = 2): Map<String, ByteArray> {
        waitFor { paths().count { "get_imagenes.php" in it } == imageLoads }
        val request = synchronized(requests) { requests.single { it.path!!.endsWith("upload_imagen.php") } }
        // The boundary is taken from the Content-Type header, as in multipart/form-data;
        // boundary=...
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        val parts = mutableMapOf<String, ByteArray>()
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                // From form-data; name="sku" this yields sku.
                val name = part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"')
                parts[name] = part.body.readByteArray()
            }
        }
        return parts
    }

    @Test
    fun loadsObrasEquipoAndImages() {
        val b = loaded().binding()
        // Exact list: obras first, then the equipo, then its images, each requested once.
        assertEquals(listOf("/appQR/api/get_obras_lista.php", "/appQR/api/producto.php?sku=EQ-001",
            "/appQR/api/get_imagenes.php?sku=EQ-001"), paths())
        // Three spinner entries for the two obras in the reply; position 2 is selected after the
        // equipo loads.
        assertEquals(3, b.spinnerObra.adapter.count)
        assertEquals(2, b.spinnerObra.selectedItemPosition)
        assertEquals("EQ-001", b.etSku.text.toString())
        assertEquals("Ana Pérez", b.etNombre.text.toString())
        assertEquals("12.345.678-5", b.etRut.text.toString())
        assertEquals(1, b.recyclerViewImagenes.adapter!!.itemCount)
        assertEquals(View.GONE, b.layoutNoImagenes.visibility)
    }

    @Test
    fun savesFormAndReturnsUpdatedEquipo() {
        val activity = loaded()
        val b = activity.binding()
        // The spaces around the name must be trimmed before sending.
        b.etNombre.setText(" Nuevo Nombre ")
        b.etRut.setText("10.000.013-k")
        b.spinnerObra.setSelection(1)
        // Idles the main looper so the spinner's selection is handled before saving.
        shadowOf(Looper.getMainLooper()).idle()
        b.btnGuardar.performClick()
        waitFor { activity.isFinishing }
        // The update is the last request; parsing its path as a URL exposes the query parameters.
        val query = paths().last().let { FakeApi.server.url(it) }
        assertEquals("simple_update.php", query.pathSegments.last())
        assertEquals("Nuevo Nombre", query.queryParameter("nombre"))
        assertEquals("10.000.013-k", query.queryParameter("rut"))
        assertEquals("1", query.queryParameter("obra_id"))
        assertEquals("admin", query.queryParameter("username"))
        // serie was not edited, so it comes from the loaded equipo.
        assertEquals("S-1", query.queryParameter("serie"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertTrue(result.getBooleanExtra("equipo_updated", false))
        // 7 is the id inside the update reply's equipo.
        assertEquals(7, (result.getSerializableExtra("equipo_data") as Equipo).id)
    }

    @Test
    fun saveRefusesMissingFieldsAndBadRutAndShowsServerErrors() {
        val activity = loaded()
        val b = activity.binding()
        b.etNombre.setText("")
        b.btnGuardar.performClick()
        assertEquals("Nombre y RUT son obligatorios", ShadowToast.getTextOfLatestToast())
        b.etNombre.setText("Ana")
        b.etRut.setText("12.345.678-9")
        b.btnGuardar.performClick()
        assertEquals("Dígito verificador incorrecto", ShadowToast.getTextOfLatestToast())
        // Neither of the refused saves reached the server.
        assertFalse(paths().any { "simple_update.php" in it })

        b.etRut.setText("12.345.678-5")
        for ((reply, message) in listOf(
            FakeApi.json("""{"error": true, "message": "Sin permiso", "updated": false}""") to "Sin permiso",
            FakeApi.json("{}", 404) to "Equipo no encontrado",
            FakeApi.json("{}", 500) to "Error del servidor",
            FakeApi.json("{}", 418) to "Error: 418")) {
            update = reply
            // Cleared so the wait below sees only the message for this reply.
            b.tvError.text = ""
            b.btnGuardar.performClick()
            waitFor { b.tvError.text.isNotEmpty() }
            assertEquals(message, b.tvError.text.toString())
        }
        // Failed saves keep the editor open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun invalidRutGetsFieldError() {
        val b = loaded().binding()
        b.etRut.setText("12.345.678-9")
        // The field error follows the typed text without pressing save.
        assertEquals("Dígito verificador incorrecto", b.etRut.error)
        b.etRut.setText("12.3A5.678-9")
        assertEquals("RUT debe contener solo números", b.etRut.error)
        b.etRut.setText("12.345.678-5")
        assertEquals(null, b.etRut.error)
    }

    @Test
    fun cameraPhotoIsResizedAndUploaded() {
        val activity = loaded()
        val camera = launchedAfterGrant(activity, activity.binding().btnTomarFoto, Manifest.permission.CAMERA)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dordanex.qrscanner.fileprovider", output.authority)
        // Plays the camera app by writing a 3000x2000 JPEG to the output uri.
        app.contentResolver.openOutputStream(output)!!.use { it.write(jpeg(3000, 2000)) }
        // the screen may be recreated while the camera app is in front
        val recreated = controller.recreate().get()
        // The recreated activity loads again, making two images requests before the result comes
        // in.
        waitFor { paths().count { "get_imagenes.php" in it } == 2 }
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, Intent())

        // Three loads: the first start, the recreation, and the reload after the upload.
        val parts = uploaded(imageLoads = 3)
        assertEquals("EQ-001", String(parts.getValue("sku")))
        val image = parts.getValue("imagen")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(image, 0, image.size, bounds)
        // 3000x2000 scaled by 0.64 gives 1920x1280, keeping the 3:2 ratio.
        assertEquals(1920 to 1280, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun galleryImageIsUploaded() {
        val activity = loaded()
        val gallery = pick(activity, 800)
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        assertEquals("image/*", gallery.type)

        val parts = uploaded()
        assertEquals("EQ-001", String(parts.getValue("sku")))
        // An 800-wide pick is sent at its own width.
        assertEquals(800, BitmapFactory.decodeByteArray(parts.getValue("imagen"), 0, parts.getValue("imagen").size).width)
        assertTrue(ShadowToast.showedToast("✅ Imagen subida exitosamente!"))
        // The picked image was read off the main thread.
        assertNotEquals(Looper.getMainLooper().thread, galleryReadOn!!)
    }

    @Test
    fun uploadReplyWithoutSuccessShowsServerMessageAndKeepsList() {
        upload = FakeApi.json("""{"success": false, "message": "Imagen muy grande"}""")
        val activity = loaded()
        pick(activity, 80)
        // The server's message follows a fixed prefix and ends with two newlines.
        waitFor { ShadowToast.showedToast("❌ Error del servidor: Imagen muy grande\n\n") }
        // Only the first images load happened, so a failed upload does not reload the list.
        assertEquals(1, paths().count { "get_imagenes.php" in it })
    }

    @Test
    fun tappedImageOpensFullScreen() {
        val activity = loaded()
        val recycler = activity.binding().recyclerViewImagenes
        waitFor { recycler.findViewHolderForAdapterPosition(0) != null }
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenImageActivity::class.java.name, intent.component!!.className)
        // The images reply's url was rewritten to point at the server, so the full-screen url
        // points there too.
        assertEquals(FakeApi.server.url("/img/foto1.jpg").toString(), intent.getStringExtra("url"))
        assertEquals("foto1.jpg", intent.getStringExtra("nombre"))
        assertEquals("2025-10-01", intent.getStringExtra("fecha"))

        val full = Robolectric.buildActivity(FullScreenImageActivity::class.java, intent).setup().get()
        val image = full.findViewById<android.widget.ImageView>(R.id.imageView)
        // The bar hides once Glide answers; a set drawable shows that the load succeeded.
        waitFor { full.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertTrue(image.drawable != null)
        assertEquals("foto1.jpg", full.findViewById<android.widget.TextView>(R.id.tvNombreArchivo).text.toString())
        assertEquals("2025-10-01", full.findViewById<android.widget.TextView>(R.id.tvFecha).text.toString())
        val toolbar = full.findViewById<com.google.android.material.appbar.MaterialToolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        assertTrue(full.isFinishing)
    }

    @Test
    fun refreshShowsEquipoAgainAndReloadsImages() {
        val b = loaded().binding()
        b.etNombre.setText("Cambiado")
        b.btnActualizar.performClick()
        waitFor { paths().count { "get_imagenes.php" in it } >= 2 }
        // Refresh rewrites the form from the equipo already held, since producto.php is still
        // requested only once.
        assertEquals("Ana Pérez", b.etNombre.text.toString())
        assertEquals(1, paths().count { "producto.php" in it })
    }

    @Test
    fun imagesReplyRules() {
        // Each reply must show the empty view: an empty list, an entry lacking fields, and success
        // false.
        for (data in listOf("""{"success": true, "error": false, "imagenes": []}""",
                """{"success": true, "imagenes": [{"id": 1}]}""", """{"success": false, "error": false}""")) {
            imagenes = """{"encrypted": false, "data": $data}"""
            // Cleared so loaded() waits on this run's images request, not an earlier one.
            requests.clear()
            val b = loaded().binding()
            // data is the assertion message, naming the failing case.
            assertEquals(data, View.VISIBLE, b.layoutNoImagenes.visibility)
            assertEquals(data, View.GONE, b.recyclerViewImagenes.visibility)
        }
    }

    @Test
    fun equipoErrorsShowInErrorText() {
        for ((reply, message) in listOf(
            FakeApi.json("{}", 404) to "Equipo no encontrado",
            FakeApi.json("{}", 500) to "Error del servidor. Intente más tarde.",
            FakeApi.json("{}", 418) to "Error 418: No se pudo conectar al servidor.",
            // the converter's exception message names the key that it failed at
            FakeApi.json("""{"data": {"timeout": [}}""") to "Tiempo de espera agotado.",
            FakeApi.json("""{"data": {"network": [}}""") to "Error de red. Verificar conexión.")) {
            producto = reply
            // Uses start() rather than loaded() and waits only for the error text.
            val b = start().binding()
            waitFor { b.tvError.visibility == View.VISIBLE }
            assertEquals(message, b.tvError.text.toString())
        }
    }

    @Test
    fun expiredSessionClosesEditor() {
        // A last activity 11 minutes ago, 660000 ms, puts the session past its expiry when the
        // editor starts.
        app.getSharedPreferences("UserPrefs", 0).edit()
            .putLong("lastActivity", System.currentTimeMillis() - 11 * 60 * 1000L).commit()
        val activity = start()
        // The editor finishes during start and shows a toast.
        assertTrue(activity.isFinishing)
        assertTrue(ShadowToast.showedToast("⏱️ Sesión expirada"))
    }
}
