package com.dordanex.qrscanner

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    private fun <T : android.app.Activity> start(cls: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun allActivitiesStart() {
        FakeApi.route { FakeApi.json("{}", 404) }
        assertNotNull(start(MainActivity::class.java))
        assertNotNull(start(ProductDetailActivity::class.java, "sku" to "EQ-1"))
        assertNotNull(start(EditEquipoActivity::class.java, "sku" to "EQ-1"))
        assertNotNull(start(FullScreenImageActivity::class.java, "url" to FakeApi.server.url("/x.jpg").toString(), "nombre" to "x.jpg", "fecha" to "hoy"))
        assertNotNull(start(CaptureActivityPortrait::class.java))
    }
}
