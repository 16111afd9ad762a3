/*
 * Robolectric tests that drive MainActivity through its binding and check the screen text, toasts,
 * the user icon colour and the saved session. Each test starts the activity, sometimes after
 * seeding the session in the same preferences the activity reads. Scans are faked by granting the
 * camera permission, clicking scan, then feeding a result back to the launch the activity
 * recorded. Launches of the scanner, detail and editor screens are read back from Robolectric's
 * queues of started activities.
 */
package com.dordanex.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.zxing.client.android.Intents
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The test's SessionManager uses the same application as the activity, so session writes made
     * here are what the activity sees when it starts, and the reverse.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val session = SessionManager(app)

    /**
     * setup() runs the activity through create, start and resume, so anything done on resume, such
     * as the expiry check, has already happened when this returns.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * waitFor idles the looper before its first check, so an attempt refused before the progress
     * bar is shown still returns after one pass.
     */
    private fun login(activity: MainActivity, user: String, password: String) {
        activity.binding.etUsername.setText(user)
        activity.binding.etPassword.setText(password)
        activity.binding.btnLogin.performClick()
        waitFor { activity.binding.progressBar.visibility == View.GONE }
    }

    /**
     * Samples one pixel of the icon's background bitmap; the cast throws if the background is not
     * a BitmapDrawable.
     */
    private fun iconColor(activity: MainActivity) =
        (activity.binding.ivUserIcon.background as BitmapDrawable).bitmap.getPixel(24, 24)

    /** Robolectric draws no frames: runs the drawer's slide the way frames would, then says if it is open. */
    private fun settled(drawer: DrawerLayout): Boolean {
        // Twenty 50 ms steps give the drawer about one second of looper time, and computeScroll
        // advances its slide at each step.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        return drawer.isDrawerOpen(GravityCompat.START)
    }

    /** Delivers what the scanner would return to the scan launched last. */
    private fun scan(activity: MainActivity, contents: String?) {
        // With the permission already granted, the click launches the scanner instead of asking
        // for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.binding.btnScan.performClick()
        val scanIntent = shadowOf(activity).nextStartedActivityForResult
        // The same launch also sits in the plain started-activity queue; popping it here means
        // later reads of that queue see only launches made after the scan.
        shadowOf(activity).nextStartedActivity
        assertEquals(CaptureActivityPortrait::class.java.name, scanIntent.intent.component!!.className)
        val result = Intent().apply { contents?.let { putExtra(Intents.Scan.RESULT, it) } }
        // A null content sends RESULT_CANCELED with no extra, which is how a cancelled scan
        // arrives.
        shadowOf(activity).receiveResult(scanIntent.intent, if (contents == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
        // Runs whatever the activity posted while handling the result, so its toast or launch can
        // be checked next.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mainScreenShowsStateAndDrawerOpensAndCloses() {
        val activity = start()
        val b = activity.binding
        assertEquals("Versión 1.1.1 • Octubre 2025", b.tvVersion.text.toString())
        assertEquals("🔓 Sin sesión activa", b.tvEstadoSesion.text.toString())
        assertEquals("📋 Ver detalles (solo lectura)", b.tvAccionEscaneo.text.toString())
        assertEquals(0xFF9E9E9E.toInt(), iconColor(activity))

        (0 until b.toolbar.childCount).map { b.toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(settled(b.drawerLayout))
        // With the drawer open, back must close it and leave the activity running, which the
        // isFinishing check confirms.
        activity.onBackPressed()
        assertFalse(settled(b.drawerLayout))
        assertFalse(activity.isFinishing)
        b.userIconContainer.performClick()
        assertTrue(settled(b.drawerLayout))
    }

    @Test
    fun adminLogsIn() {
        val activity = start()
        // A mixed-case name with a trailing space is saved as "admin", so the test expects the
        // name to be trimmed and lower-cased.
        login(activity, "Admin ", "admin123")
        assertTrue(session.isLoggedIn())
        assertEquals("admin", session.getUsername())
        assertEquals("✅ Bienvenido admin!", ShadowToast.getTextOfLatestToast())
        assertEquals("✅ Sesión activa como admin", activity.binding.tvEstadoSesion.text.toString())
        assertEquals(View.VISIBLE, activity.binding.layoutDrawerLogueado.visibility)
        assertEquals(0xFF4CAF50.toInt(), iconColor(activity))
    }

    @Test
    fun loginRefusesReadOnlyWrongAndEmpty() {
        val activity = start()
        // Three refused attempts in a row: a read-only role, a wrong password and an empty
        // password; each toast is read right after its attempt.
        login(activity, "usuario", "usuario123")
        assertEquals("❌ Rol 'usuario' solo permite lectura. Contacte al administrador.", ShadowToast.getTextOfLatestToast())
        login(activity, "admin", "wrong")
        assertEquals("❌ Credenciales incorrectas", ShadowToast.getTextOfLatestToast())
        login(activity, "admin", "")
        assertEquals("Ingrese usuario y contraseña", ShadowToast.getTextOfLatestToast())
        assertFalse(session.isLoggedIn())
        assertEquals("🔓 Sin sesión activa", activity.binding.tvEstadoSesion.text.toString())
    }

    @Test
    fun logoutClearsSession() {
        // The session is seeded before start so the activity shows the logged-in state from its
        // first frame.
        session.saveSession("test", "test123")
        val activity = start()
        assertEquals("✅ Sesión activa como test", activity.binding.tvEstadoSesion.text.toString())
        activity.binding.btnLogout.performClick()
        assertFalse(session.isLoggedIn())
        assertEquals("✅ Sesión cerrada", ShadowToast.getTextOfLatestToast())
        assertEquals("🔓 Sin sesión activa", activity.binding.tvEstadoSesion.text.toString())
        assertEquals(View.VISIBLE, activity.binding.layoutDrawerLogin.visibility)
    }

    @Test
    fun expiredSessionLogsOutOnResume() {
        session.saveSession("admin", "admin123")
        app.getSharedPreferences("UserPrefs", 0).edit()
            .putLong("lastActivity", System.currentTimeMillis() - 11 * 60 * 1000L).commit()
        val activity = start()
        assertEquals("⏱️ Sesión expirada. Por favor, inicia sesión nuevamente.", ShadowToast.getTextOfLatestToast())
        assertFalse(session.isLoggedIn())
        assertEquals("🔓 Sin sesión activa", activity.binding.tvEstadoSesion.text.toString())
    }

    @Test
    fun scanAsksForCameraThenOpensDetailWithSku() {
        val activity = start()
        // Without the permission the click only requests the camera, and single() asserts that
        // exactly one permission was asked for.
        activity.binding.btnScan.performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        // The surrounding spaces are expected to be trimmed before the SKU is passed on, and with
        // no session the detail screen is opened.
        scan(activity, " EQ-001 ")
        val detail = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("EQ-001", detail.getStringExtra("sku"))

        // Builds the scanner activity on its own and checks that it is declared portrait.
        val scanner = Robolectric.buildActivity(CaptureActivityPortrait::class.java).setup().get()
        assertNotNull(scanner.window.decorView)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            app.packageManager.getActivityInfo(scanner.componentName, 0).screenOrientation)
    }

    @Test
    fun scanResultOpensEditorWithSessionAndRefusesBlankAndCancel() {
        session.saveSession("admin", "admin123")
        val activity = start()
        scan(activity, "EQ-002")
        // With a session the same kind of scan opens the editor instead of the detail screen.
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(EditEquipoActivity::class.java.name, edit.component!!.className)
        assertEquals("EQ-002", edit.getStringExtra("sku"))

        scan(activity, "   ")
        assertEquals("SKU de equipo inválido: vacío", ShadowToast.getTextOfLatestToast())
        scan(activity, null)
        assertEquals("Escaneo cancelado", ShadowToast.getTextOfLatestToast())
        // Neither the blank nor the cancelled scan may start any activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun scanAnotherFromDetailReopensScanner() {
        // The detail screen fetches its SKU on start; this answers that request with a 404 instead
        // of leaving it unanswered.
        FakeApi.route { FakeApi.json("{}", 404) }
        val activity = start()
        scan(activity, "EQ-001")
        val detailIntent = shadowOf(activity).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, detailIntent).setup().get()
        detail.findViewById<View>(R.id.btnScanAnother).performClick()
        assertTrue(detail.isFinishing)
        val shadowDetail = shadowOf(detail)
        assertEquals(Activity.RESULT_OK, shadowDetail.resultCode)

        // Passes the detail screen's RESULT_OK back to the main activity, which is expected to
        // launch the scanner again.
        shadowOf(activity).receiveResult(detailIntent, shadowDetail.resultCode, shadowDetail.resultIntent)
        val again = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CaptureActivityPortrait::class.java.name, again.component!!.className)
    }
}
