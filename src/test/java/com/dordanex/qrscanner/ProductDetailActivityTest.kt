/*
 * Robolectric tests for the detail screen that fetches an equipment record by SKU from the mock
 * server set up in FakeApi. Each test routes every request to one prepared reply, starts the
 * activity with or without a SKU and waits until the content or the error layout is shown. The
 * error cases pair the message shown with a pixel from the error icon's bitmap, so that reply
 * kinds which share a message are still told apart by their icon.
 */
package com.dordanex.qrscanner

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductDetailActivityTest {
    /**
     * EQUIPO is one record in the server's field names; PRODUCTO wraps it in an unencrypted
     * envelope whose data reports no error.
     */
    companion object {
        const val EQUIPO = """{"id": 7, "SKU": "EQ-001", "obra": 1, "Nombre": "Ana Pérez", "Rut": "12.345.678-5",
            "Cargo": "Ingeniera", "equipo": 1, "Marca": "Dell", "Modelo": "Latitude", "Serie": "S-1", "estado": 1,
            "Descripcion": "Notebook", "obra_id": 1, "obra_nombre": "Obra Norte", "equipo_nombre": "Notebook",
            "estado_nombre": "Operativo"}"""
        const val PRODUCTO = """{"encrypted": false, "data": {"error": false, "equipo": $EQUIPO}}"""
    }

    private fun start(sku: String?): ProductDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java)
        sku?.let { intent.putExtra("sku", it) }
        return Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
    }

    private fun text(activity: ProductDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The error shown for a reply, and the colour of the icon art shown with it (before the tint). */
    private fun errorFor(reply: MockResponse): Pair<String, Int> {
        FakeApi.route { reply }
        val activity = start("EQ-001")
        waitFor { activity.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE }
        val icon = activity.findViewById<ImageView>(R.id.ivErrorIcon).drawable as BitmapDrawable
        return text(activity, R.id.tvErrorMessage) to icon.bitmap.getPixel(24, 24)
    }

    @Test
    fun showsEquipoOfSku() {
        FakeApi.route { FakeApi.json(PRODUCTO) }
        val activity = start("EQ-001")
        waitFor { activity.findViewById<View>(R.id.contentScrollView).visibility == View.VISIBLE }
        val request = FakeApi.takeRequest()
        // The SKU goes in the query string of producto.php under the base path that FakeApi set.
        assertEquals("/appQR/api/producto.php?sku=EQ-001", request.path)
        assertNotNull(request.getHeader("X-App-Key"))
        assertEquals("EQ-001", text(activity, R.id.tvSku))
        assertEquals("Ana Pérez", text(activity, R.id.tvNombre))
        assertEquals("Obra Norte", text(activity, R.id.tvObra))
        assertEquals("Notebook", text(activity, R.id.tvEquipo))
        assertEquals("Operativo", text(activity, R.id.tvEstado))
        assertEquals("Notebook", text(activity, R.id.tvDescripcion))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun httpAndReplyErrorsShowMessageAndIcon() {
        // The three icon colours expected: one for not found, one for server and connection
        // failures, one for an error reported inside the reply.
        val notFound = 0xFFFF9800.toInt()
        val network = 0xFFF44336.toInt()
        val other = 0xFF1976D2.toInt()
        assertEquals("Equipo no encontrado" to notFound, errorFor(FakeApi.json("{}", 404)))
        assertEquals("Error del servidor. Intente más tarde." to network, errorFor(FakeApi.json("{}", 500)))
        // A status other than 404 or 500 gets a generic message that includes the code.
        assertEquals("Error 418: No se pudo conectar al servidor." to network, errorFor(FakeApi.json("{}", 418)))
        assertEquals("Sin permiso" to other,
            errorFor(FakeApi.json("""{"encrypted": false, "data": {"error": true, "message": "Sin permiso"}}""")))
        // A reply marked encrypted that cannot be decrypted shows the decryption message both in
        // the layout and as a toast.
        assertEquals("Error al desencriptar los datos del servidor." to network,
            errorFor(FakeApi.json("""{"encrypted": true, "data": "bm90IGNpcGhlcg=="}""")))
        assertEquals("Error al desencriptar los datos del servidor.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exceptionMessagesAreClassified() {
        // a malformed reply: the converter's exception message names the key that it failed at
        assertEquals("Tiempo de espera agotado. La conexión tardó demasiado.", errorFor(FakeApi.json("""{"data": {"timeout": [}}""")).first)
        assertEquals("Error de red. Verificar conexión a internet.", errorFor(FakeApi.json("""{"data": {"network": [}}""")).first)
        assertEquals("No se puede conectar al servidor. Verificar conexión.", errorFor(FakeApi.json("""{"data": {"host": [}}""")).first)
        // A dropped connection gives an exception whose message matches none of the keywords, so
        // only the generic prefix is checked.
        val broken = errorFor(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)).first
        assertTrue(broken, broken.startsWith("Error de conexión: "))
    }

    @Test
    fun missingSkuIsRefused() {
        FakeApi.route { FakeApi.json("{}", 404) }
        // With no SKU extra the activity finishes during setup and shows a toast; the 404 route
        // only answers a request if one is made.
        val activity = start(null)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowToast.showedToast("SKU de equipo inválido"))
    }
}
