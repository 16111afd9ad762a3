package com.dordanex.qrscanner

import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: one MockWebServer for the whole run, with RetrofitClient's base-URL setting
 * pointed at it before the app's first call. Each test gives its own routes.
 */
object FakeApi {
    val server = MockWebServer().apply {
        start()
        System.setProperty("qrscanner.api.baseUrl", url("/appQR/api/").toString())
    }

    fun route(handler: (RecordedRequest) -> MockResponse) {
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handler(request)
        }
    }

    fun json(body: String, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    fun takeRequest(): RecordedRequest = server.takeRequest(5, TimeUnit.SECONDS)!!
}

/** Runs the main looper until the condition holds, for at most about twenty seconds. */
fun waitFor(condition: () -> Boolean) {
    repeat(800) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    check(condition()) { "condition not reached" }
}
