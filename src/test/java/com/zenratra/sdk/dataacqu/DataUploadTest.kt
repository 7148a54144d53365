/*
 * Runs the event SDK against a local HttpServer on 127.0.0.1. The server answers /config/ with
 * remote settings and records every other body as an upload, replying with uploadStatus and, while
 * hold is set, only after it is released. setUp points SdkConfig at the server, grants
 * network-state access, fakes a Wi-Fi connection and marks the server clock synced. The SDK works
 * on its own threads, so the tests poll with waitFor and move its timers on with
 * ShadowSystemClock.
 */
package com.zenratra.sdk.dataacqu

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import com.ixtafen.event.EwEventSDK
import com.sun.net.httpserver.HttpServer
import com.zenratra.sdk.dataacqu.g.DataManager
import com.zenratra.sdk.dataacqu.network.IdUtils
import com.zenratra.sdk.dataacqu.network.ServerClock
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

/**
 * The data SDK against a small HTTP server on 127.0.0.1. Its own sandbox (a distinct
 * instrumentedPackages entry that names no class): the SDK's store and workers are process singletons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["sandbox.dataacqu"], application = Application::class)
class DataUploadTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    /**
     * The server thread writes these and the test thread reads them, hence the synchronized list
     * and the volatile fields.
     */
    private val uploads = Collections.synchronizedList(ArrayList<String>())
    @Volatile
    private var uploadStatus = 500
    /** While set, the server answers an upload only once it is released. */
    @Volatile
    private var hold: CountDownLatch? = null

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val (status, reply) = if (exchange.requestURI.path.startsWith("/config/")) {
                // The remote settings: one event per upload, and "blocked" switched off.
                200 to """{"code":"200","data":{"eventUpload":{"enable":1,"encodeGap":25,"encodeMount":1,"disableEvents":"blocked"}}}"""
            } else {
                uploads += body
                // The body is recorded before waiting, so the test can see a held upload has
                // arrived while its reply is still pending for up to 30 seconds.
                hold?.await(30, TimeUnit.SECONDS)
                uploadStatus to "{}"
            }
            val bytes = reply.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}"
        SdkConfig.baseUrl = url
        SdkConfig.configUrl = "$url/config/"
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        ServerClock.getInstance().synced = true
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * Polls every 20 ms and fails after 30 seconds of real time; check runs again on each round,
     * so it may also move clocks on.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The upload body is "<seconds>#<md5 of payload>#<payload>", the payload gzip+base64 JSON. */
    private fun events(body: String): List<String> {
        // limit = 3 keeps the payload whole, and the md5 is checked over the payload text as sent,
        // before it is decoded.
        val (_, md5, payload) = body.split("#", limit = 3)
        assertEquals(IdUtils.md5Hex(payload), md5)
        val json = GZIPInputStream(Base64.decode(payload, Base64.DEFAULT).inputStream()).reader().readText()
        val array = JSONObject(json).getJSONArray("e")
        return (0 until array.length()).map { array.getJSONObject(it).getString("__event_name") }
    }

    @Test
    fun eventsAreStoredUploadedAndAFailedUploadIsRetried() {
        EwEventSDK.init(app, EwEventSDK.EventPlatform.YIFAN)
        // Waiting for the disabled list shows that the /config/ settings were applied before any
        // event is logged.
        waitFor("remote settings") { AppRegistry.get("YOUR_EAS_APP_ID").disabledEvents.contains("blocked") }
        assertEquals(1, SdkConfig.maxBatchSize)

        EwEventSDK.logEvent(app, "blocked", mapOf("n" to 1))
        EwEventSDK.logEvent(app, "finish_picture", mapOf("picture" to 7))
        // The blocked event is dropped, so the first upload holds only finish_picture.
        waitFor("first upload") { uploads.size == 1 }
        assertEquals(listOf("finish_picture"), events(uploads[0]))

        // The server refused it: the same body is sent again at the next send.
        uploadStatus = 200
        EwEventSDK.logEvent(app, "unlock_group", mapOf("group" to 3))
        waitFor("retry") { uploads.size == 2 }
        // Everything after the first '#' matches, so the retry sends the same batch again; only
        // the leading seconds field may differ.
        assertEquals(uploads[0].substringAfter('#'), uploads[1].substringAfter('#'))
        // The event stored meanwhile goes at the periodic send, a flush interval later.
        waitFor("next upload") {
            // Each poll moves the Robolectric clock on by one flush interval, so the periodic send
            // fires without real waiting.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(SdkConfig.flushIntervalSeconds.toLong()))
            uploads.size == 3
        }
        assertEquals(listOf("unlock_group"), events(uploads[2]))

        // A flush while an upload waits for the server returns without waiting for it.
        val release = CountDownLatch(1).also { hold = it }
        EwEventSDK.logEvent(app, "share_picture", mapOf("picture" to 7))
        waitFor("held upload") {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(SdkConfig.flushIntervalSeconds.toLong()))
            uploads.size == 4
        }
        // If the flush thread is still alive after 5 seconds, flush was blocked by the held
        // upload; the latch is released before asserting, so the server thread is not left
        // waiting.
        val flush = Thread { DataManager.getInstance().flush() }.apply { start(); join(5_000) }
        val waited = flush.isAlive
        release.countDown()
        assertFalse(waited)
    }

    @Test
    fun aTimeSyncStillUnfinishedAfterTenSecondsStartsAgain() {
        HostConfig.NTP_HOSTS = arrayOf("127.0.0.1")
        val clock = ServerClock.getInstance()
        clock.synced = false
        clock.startSync()
        // Eleven seconds passes the ten-second limit, after which the clock counts as synced.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        // Uploads stop waiting for it, and the next start tries the hosts again.
        assertTrue(clock.isSynced())
        clock.startSync()
        // A new start clears synced until that attempt finishes.
        assertFalse(clock.isSynced())
    }
}
