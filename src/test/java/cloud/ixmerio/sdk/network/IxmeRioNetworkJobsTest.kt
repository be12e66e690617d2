/*
 * Robolectric tests that drive the SDK's network layer against an IxmeRioServer started anew for
 * each test and stopped after it. setUp clears the auth and initializes IxmeRio with the test
 * application. It also registers access key ak-1 with a partial shorts config and nulls both
 * cached configs, so every test fetches them again. The tests cover the config fetches, the
 * player's live call, event posting, and the shortform, uploader and downloader services. They
 * check the parsed results and what the server received or stored, and they expect failures as
 * IxmeRioCommonError carrying an HTTP status or an SDK error code.
 */
package cloud.ixmerio.sdk.network

import cloud.ixmerio.sdk.IxmeRio
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorCode
import cloud.ixmerio.sdk.common.IxmeRioPreviewPositionConfig
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerCampaignEventTraceInfo
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerEventTraceRequest
import cloud.ixmerio.sdk.network.request.IxmeRioShortformCollectionRequest
import cloud.ixmerio.sdk.network.request.IxmeRioShortformRelatedRequest
import cloud.ixmerio.sdk.network.request.IxmeRioShortformTagSearchOperator
import cloud.ixmerio.sdk.network.request.IxmeRioShortformUploadRequest
import cloud.ixmerio.sdk.network.response.IxmeRioHostConfig
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveOrientation
import cloud.ixmerio.sdk.network.response.IxmeRioShortformCardType
import cloud.ixmerio.sdk.network.response.IxmeRioShortformCollectionResponse
import cloud.ixmerio.sdk.network.response.IxmeRioShortformFilterType
import cloud.ixmerio.sdk.network.response.IxmeRioShortformPreviewPositionConfig
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.IxmeRioServer
import java.io.File

/**
 * The video SDK's network jobs against the stand-in server (stubs/servers/stubs/IxmeRioServer),
 * each called as the SDK's own code calls it.
 */
@RunWith(RobolectricTestRunner::class)
class IxmeRioNetworkJobsTest {

    private lateinit var server: IxmeRioServer

    @Before
    fun setUp() {
        // Any auth left in IxmeRioCommon by an earlier test is reset before the SDK is
        // initialized.
        IxmeRioCommon.setAuth(null)
        IxmeRio.init(RuntimeEnvironment.getApplication())
        server = IxmeRioServer.startForApp()
        // Only detailApiInitializeCount, previewPosition, previewMargin.top and isCached are
        // given. The first test shows the other fields arriving with values of their own: 10 for
        // detailApiPaginationCount and 16 for previewMarginBottom.
        server.addAccessKey(
            "ak-1",
            JsonParser.parseString("""{"detailApiInitializeCount":5,"previewPosition":"bottomLeft","previewMargin":{"top":4},"isCached":false}""").asJsonObject
        )
        // Without this, the host and shorts configs cached by an earlier test would be returned
        // instead of being fetched from this test's server.
        IxmeRioNetwork.hostConfig = null
        IxmeRioNetwork.shortsConfig = null
        IxmeRioCommon.setAccessKey("ak-1")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Hosts and shorts settings are fetched, parsed by their JSON names and cached. */
    @Test
    fun configFetch_loadsHostsAndShortsSettings() = runBlocking {
        val hosts = IxmeRioNetwork.getSafeHostConfig()
        assertEquals(server.url(), hosts.campaign?.eventTraceHost)
        // assertSame, not assertEquals: the second call must hand back the cached object itself,
        // not a newly parsed copy.
        assertSame(hosts, IxmeRioNetwork.getSafeHostConfig())

        val sdk = IxmeRioNetwork.getSafeShortsConfig().sdk!!
        assertEquals(5, sdk.detailApiInitializeCount)
        assertEquals(10, sdk.detailApiPaginationCount)
        // The JSON value "bottomLeft" parses to the shortform enum's BOTTOM_LEFT, whose config
        // property maps it on to the common enum's BOTTOM_LEFT.
        assertEquals(IxmeRioShortformPreviewPositionConfig.BOTTOM_LEFT, sdk.previewPosition)
        assertEquals(IxmeRioPreviewPositionConfig.BOTTOM_LEFT, sdk.previewPosition.config)
        // The nested previewMargin.top value of 4 ends up in the flat field previewMarginTop.
        assertEquals(4, sdk.previewMarginTop)
        assertEquals(16, sdk.previewMarginBottom)
        assertFalse(sdk.isCached)
        // the server's guest uid is kept for later requests
        assertTrue(IxmeRioCommon.getGuestUid()!!.startsWith("g-"))

        // the module's generic call (fetchResult) reads the same file
        val viaModule = IxmeRioNetworkModule.call<IxmeRioHostConfig>(
            IxmeRioNetworkModule.Method.GET, "${server.url()}/ak-1/hosts.json"
        )
        // Equality rather than identity: the generic module call parses its own object from
        // ak-1/hosts.json, and that object must match the cached config field by field.
        assertEquals(hosts, viaModule)
    }

    @Test
    fun configFetch_unknownOrMissingAccessKeyIsTheSdkError() = runBlocking {
        // An access key the server has not registered comes back as an IxmeRioCommonError with the
        // server's 404 status and its message.
        IxmeRioCommon.setAccessKey("nobody")
        try {
            IxmeRioNetwork.getSafeHostConfig()
            fail()
        } catch (e: IxmeRioCommonError) {
            assertEquals(404, e.code)
            assertEquals("unknown access key", e.message)
        }
        // With no access key set, the error code is the SDK's NOT_INITIALIZED_ACCESS_KEY constant
        // rather than an HTTP status.
        IxmeRioCommon.setAccessKey(null)
        try {
            IxmeRioNetwork.getSafeShortsConfig()
            fail()
        } catch (e: IxmeRioCommonError) {
            assertEquals(IxmeRioCommonErrorCode.NOT_INITIALIZED_ACCESS_KEY, e.code)
        }
    }

    /** The live config of a campaign the player asks for. */
    @Test
    fun liveConfig_answersTheHeldCampaign() = runBlocking {
        // Campaign ck-9 is registered under ak-1. Its "LANDSCAPE" string parses to the orientation
        // enum, while the unregistered ck-0 further down gives "unknown campaign".
        server.addCampaign("ak-1", "ck-9", JsonParser.parseString(
            """{"campaignId":9,"liveUrl":"http://127.0.0.1/live.m3u8","orientation":"LANDSCAPE"}""").asJsonObject)
        val service = IxmeRioPlayerServiceImpl()
        val live = service.live("ak-1", "ck-9")
        assertEquals(9, live.campaignId)
        assertEquals(IxmeRioPlayerLiveOrientation.LANDSCAPE, live.orientation)
        try {
            service.live("ak-1", "ck-0")
            fail()
        } catch (e: IxmeRioCommonError) {
            assertEquals("unknown campaign", e.message)
        }
    }

    /** Player trace and conversion events go to the hosts named in hosts.json. */
    @Test
    fun eventTraces_arePostedToTheEventHostFromTheConfig() {
        // The host config is fetched first, so the event host named in hosts.json is known when
        // the two events are sent.
        runBlocking { IxmeRioNetwork.getSafeHostConfig() }
        // Category and type are sent as enum names (PREVIEW and SYSTEM). The body checks below
        // show 42 posted as campaignId and "sess-1" as ixmerioSessionId.
        IxmeRioEvent.sendPlayerEventTrace(
            IxmeRioPlayerEventTraceRequest(
                listOf(IxmeRioPlayerCampaignEventTraceInfo(IxmeRioEvent.EventCategory.PREVIEW.name, "PREVIEW_SHOW", IxmeRioEvent.EventType.SYSTEM.name)),
                42,
                "sess-1"
            )
        )
        IxmeRioEvent.sendConversionEvent(
            IxmeRioConversionData("PURCHASE", listOf(IxmeRioConversionProductData(productId = "p1", purchaseQuantity = 2)), orderId = "o-1")
        )
        // Delivery is polled for, not assumed: every 20 ms, for up to 10 s, until the server holds
        // two events. If time runs out, the single() calls below fail.
        val deadline = System.currentTimeMillis() + 10_000
        while (server.events.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // single() also asserts that exactly one trace reached this path.
        val trace = server.events("campaign/eventTrace").single()
        assertEquals("ak-1", trace.accessKey)
        assertEquals(42, trace.body["campaignId"].asInt)
        assertEquals("sess-1", trace.body["ixmerioSessionId"].asString)
        // The request built above holds no env or clientType value, yet both arrive as "SDK" in
        // the posted bodies.
        assertEquals("SDK", trace.body["env"].asString)
        assertEquals("PREVIEW_SHOW", trace.body["campaignEventTraceInfos"].asJsonArray[0].asJsonObject["eventName"].asString)

        val conversion = server.events("conversion/event").single()
        assertEquals("o-1", conversion.body["orderId"].asString)
        assertEquals("p1", conversion.body["products"].asJsonArray[0].asJsonObject["productId"].asString)
        assertEquals("SDK", conversion.body["clientType"].asString)
        // the ceId made at process start goes with the conversion
        assertEquals(IxmeRioCommon.getCeId(), conversion.body["ceId"].asString)
        // the guest uid handed out with the config goes back with the events
        assertEquals(IxmeRioCommon.getGuestUid(), conversion.guestUid)
    }

    /** Shortform list / tag search / ids / related / filters, then an upload made into a shortform. */
    @Test
    fun shortformListsAndUploader() = runBlocking {
        // Judging by the assertions below, red is tagged shoes and red, plain only shoes, and bag
        // only bags; addShortform returns each new id.
        val red = server.addShortform("ak-1", "one", "shoes", "red")
        val plain = server.addShortform("ak-1", "two", "shoes")
        val bag = server.addShortform("ak-1", "three", "bags")
        server.addFilter("ak-1", "warm", "cge")
        val shortform = IxmeRioShortformServiceImpl()
        fun ids(r: IxmeRioShortformCollectionResponse) = r.shortsList!!.map { it.shortsId }

        // With AND every tag must match, and only red carries both shoes and red.
        assertEquals(listOf(red), ids(shortform.collection("ak-1",
            IxmeRioShortformCollectionRequest(tags = listOf("shoes", "red"), tagSearchOperator = IxmeRioShortformTagSearchOperator.AND))))
        // Without an operator, the shoes and bags tags together match all three shortforms, and
        // count 2 cuts them into pages: red and plain first. Passing the first page's reference
        // back then gives the remaining bag.
        val firstPage = shortform.collection("ak-1", IxmeRioShortformCollectionRequest(tags = listOf("shoes", "bags"), count = 2))
        assertEquals(listOf(red, plain), ids(firstPage))
        assertEquals(listOf(bag), ids(shortform.collection("ak-1",
            IxmeRioShortformCollectionRequest(tags = listOf("shoes", "bags"), count = 2, reference = firstPage.reference))))
        // get returns the shortforms in the order of the requested ids, bag before red.
        assertEquals(listOf(bag, red), ids(shortform.get("ak-1", listOf(bag, red))))
        // The related list for red holds plain, the other shoes shortform. It holds neither bag
        // nor red itself.
        assertEquals(listOf(plain), ids(shortform.related("ak-1", IxmeRioShortformRelatedRequest(shortsId = red))))
        assertEquals(IxmeRioShortformFilterType.CGE, shortform.filters("ak-1").filters!!.single().type)

        val progress = mutableListOf<Int>()
        // The lambda records every progress value, and the checks below need 0 first and 100 last.
        val uploader = IxmeRioUploaderServiceImpl { progress.add(it) }
        uploader.init()
        val availability = uploader.checkForUploadAvailability()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The 64 KiB of cycling byte values let the server's stored copy be compared byte for byte
        // with the file.
        val video = File(dir, "clip.mp4").apply { writeBytes(ByteArray(64 * 1024) { it.toByte() }) }
        val thumb = File(dir, "clip.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The endpoint and the session secret both come from the availability check made just
        // before.
        val uploaded = uploader.upload(availability.uploadApiEndpoint!!, availability.sessionSecret!!, video.path, thumb.path, 720, 1280, 15_000)
        assertArrayEquals(video.readBytes(), server.videos[uploaded.videoId])
        assertEquals(0, progress.first())
        assertEquals(100, progress.last())

        val created = uploader.createShortForm(IxmeRioShortformUploadRequest(uploaded.videoId!!, "new", listOf("bags")))
        assertEquals(IxmeRioShortformCardType.NORMAL, created.cardType)
        val newThumb = File(dir, "thumb2.jpg").apply { writeBytes(byteArrayOf(9, 9)) }
        val updated = uploader.updateThumbnail("ak-1", newThumb, created.shortsId!!)
        // Replacing the thumbnail must give the shortform a different thumbnailImageUrl.
        assertNotEquals(created.thumbnailImageUrl, updated.thumbnailImageUrl)
        // The created shortform is tagged bags, so it now appears after bag in the bags search.
        assertEquals(listOf(bag, created.shortsId), ids(shortform.collection("ak-1", IxmeRioShortformCollectionRequest(tags = listOf("bags")))))

        // a session secret is good for one upload only
        try {
            uploader.upload(availability.uploadApiEndpoint!!, availability.sessionSecret!!, video.path, thumb.path, 720, 1280, 15_000)
            fail()
        } catch (e: IxmeRioCommonError) {
            assertEquals(403, e.code)
        }
    }

    /** A poster file is downloaded into the SDK cache (context set at process start). */
    @Test
    fun download_writesThePosterIntoTheCache() = runBlocking {
        // The page's bytes are compared unchanged after the download, so no decoding or rewriting
        // is expected.
        val page = "<html><img src=poster></html>".toByteArray()
        server.putFile("background_image.html", page)
        val file = IxmeRioNetworkDownloaderServiceImpl().download("${server.url()}/files/background_image.html")!!
        val app = RuntimeEnvironment.getApplication()
        // The downloader writes into the cache directory of the context held in atomicContext,
        // which here is the test application.
        assertSame(app, IxmeRioCommon.atomicContext.get())
        // The cached file is named after the last segment of the URL.
        assertEquals(File(IxmeRioCommon.getCacheDirectory(app), "background_image.html"), file)
        assertArrayEquals(page, file.readBytes())

        try {
            // A file missing on the server raises an IxmeRioCommonError with status 404.
            IxmeRioNetworkDownloaderServiceImpl().download("${server.url()}/files/missing.html")
            fail()
        } catch (e: IxmeRioCommonError) {
            assertEquals(404, e.code)
        }
    }
}
