/*
 * Checks the script-facing functions against the in-memory SDK stubs by making calls and then
 * reading back QtConfigure fields or QtTrackAgent's queued events. The stubs are singletons whose
 * state outlives a test. @Before therefore resets the context, globals, sign-in and events, and
 * tests set flags such as started or autoEvents themselves.
 */
package uts.sdk.modules.QTAnalytics

import android.app.Application
import com.quick.qt.analytics.QtTrackAgent
import com.quick.qt.commonsdk.QtConfigure
import io.dcloud.uts.UTSAndroid
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.json.JSONException
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QTAnalyticsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        UTSAndroid.setAppContext(app)
        ContextManager.getInstance().setContext(app)
        AppHookProxy().onCreate(app)
        clearGlobalProperties()
        onProfileSignOff()
        QtTrackAgent.events.clear()
    }

    private fun sdkSetup() = with(QtConfigure) { listOf(primaryDomain, standbyDomain, appKey, channel) }

    private fun lastProperties() = QtTrackAgent.events.last().getJSONObject("properties").toString()

    @Test
    fun appStartHookSetsDomainsThenPreInits() {
        // Other values go in first, so the assertion proves that the start hook overwrites them
        // with the plug-in's own domains, key and channel.
        preInit("other", "a", "b")
        AppHookProxyByJs().onCreateByJs(app)
        assertEquals(listOf(TRACK_DOMAIN, TRACK_DOMAIN_2, APP_KEY, CHANNEL), sdkSetup())
    }

    @Test
    fun preInitTakesCallersKeyAndDomains() {
        // The arguments are key, primary domain and standby domain; the channel is not taken from
        // the caller and stays CHANNEL.
        preInitByJs("key", "a", "b")
        assertEquals(listOf("a", "b", "key", CHANNEL), sdkSetup())
    }

    @Test
    fun initStartsSdkWithPreInitKey() {
        QtConfigure.started = false
        preInitByJs("key", "a", "b")
        initByJs()
        assertTrue(QtConfigure.started)
        assertEquals(listOf("key", CHANNEL), sdkSetup().drop(2))
    }

    @Test
    fun setLogEnabledSwitchesSdkLog() {
        setLogEnabledByJs(true)
        assertTrue(QtConfigure.logOn)
        setLogEnabledByJs(false)
        assertFalse(QtConfigure.logOn)
    }

    @Test
    fun globalProperties() {
        registerGlobalPropertiesByJs("""{"a":"x","b":2}""")
        assertEquals("x", getGlobalPropertyByJs("a"))
        assertEquals("""{"a":"x","b":2}""", getGlobalPropertiesByJs())
        unregisterGlobalPropertyByJs("a")
        assertEquals("""{"b":2}""", getGlobalPropertiesByJs())
        clearGlobalPropertiesByJs()
        assertEquals("{}", getGlobalPropertiesByJs())
    }

    @Test
    fun eventsCarryUserOnlyWhileSignedInAndNoParamsWhenNoneGiven() {
        onProfileSignInByJs("u1", "wechat")
        onEventObjectByJs("e", null)
        val event = QtTrackAgent.events.last()
        // The script passes the user id and then the provider, while the stub's onProfileSignIn
        // takes the provider first, so a swapped pair would show here as "wechat u1 {}".
        assertEquals("u1 wechat {}", event.getString("user") + " " + event.getString("provider") + " " + lastProperties())
        onProfileSignOffByJs()
        // Empty text behaves like null. After sign-off the user is null, and JSONObject.put with a
        // null value leaves the key out.
        onEventObjectByJs("e", "")
        assertFalse(QtTrackAgent.events.last().has("user"))
        assertEquals("{}", lastProperties())
    }

    @Test
    fun customEventCarriesParamsBesideGlobals() {
        registerGlobalProperties("""{"g":1}""")
        onEventObjectByJs("buy", """{"item":"book"}""")
        assertEquals("buy", QtTrackAgent.events.last().getString("id"))
        // The stub adds the event's params after the globals, so on a clashing key the event's
        // value would win.
        assertEquals("""{"g":1,"item":"book"}""", lastProperties())
    }

    @Test
    fun pageViewCarriesPageProperties() {
        onPageStartByJs("home")
        setPagePropertyByJs("home", """{"tab":"news"}""")
        onPageEndByJs("home")
        val event = QtTrackAgent.events.last()
        assertEquals("page_view home", event.getString("id") + " " + event.getString("page"))
        // Only tab is checked, because the properties also hold a duration in milliseconds that
        // differs between runs.
        assertEquals("news", event.getJSONObject("properties").getString("tab"))
    }

    @Test
    fun collectionSwitches() {
        // It starts false so the assertion shows that enabling exposure collection also turns auto
        // events on. activityPageCollection starts true so that disabling it is visible.
        QtTrackAgent.autoEvents = false
        QtTrackAgent.activityPageCollection = true
        enableExposureCollectionByJs()
        assertTrue(QtTrackAgent.autoEvents && QtTrackAgent.exposureCollection)
        disableExposureCollectionByJs()
        assertFalse(QtTrackAgent.exposureCollection)
        disableActivityPageCollectionByJs()
        assertFalse(QtTrackAgent.activityPageCollection)
    }

    @Test
    fun sdkMonitorSwitch() {
        enableSDKMonitorByJs(true)
        assertTrue(QtConfigure.monitorEnabled)
        enableSDKMonitorByJs(false)
        assertFalse(QtConfigure.monitorEnabled)
    }

    @Test
    fun deviceIdIsMadeOnceAndKept() {
        val id = getUMIDStringByJs()
        assertTrue(id.isNotEmpty())
        assertEquals(id, getUMIDStringByJs())
    }

    @Test
    fun contextManagerFallsBackToRuntimeContextAndKeepsIt() {
        val manager = ContextManager()
        assertNull(manager.getContext())
        assertSame(app, manager.requireContext())
        assertSame(app, manager.getContext())
    }

    @Test(expected = NullPointerException::class)
    fun requireContextThrowsWithoutApplication() {
        // Replaces the Application set in @Before with its base context, which is not an
        // Application, so requireContext is expected to throw.
        UTSAndroid.setAppContext(app.baseContext)
        ContextManager().requireContext()
    }

    @Test
    fun jsonToMapRules() {
        assertTrue(jsonToMap("").isEmpty())
        assertEquals(mapOf("a" to 1), jsonToMap("""{"a":1,"b":null}"""))
        assertThrows(JSONException::class.java) { jsonToMap("{bad") }
    }

    @Test
    fun emptyArgumentsReachNothing() {
        // An empty key is stored in the stub first, so getGlobalProperty("") returning "" below
        // shows the call never reached the SDK.
        registerGlobalProperties("""{"":"x"}""")
        // With logging on, the stub methods reached below print a "QT:" line to standard output,
        // so capturing it reveals any call that got through.
        setLogEnabled(true)
        val stdout = System.out
        val out = ByteArrayOutputStream()
        System.setOut(PrintStream(out))
        try {
            registerGlobalProperties("")
            unregisterGlobalProperty("")
            assertEquals("", getGlobalProperty(""))
            onProfileSignIn("", "wechat")
            onPageStart("")
            onPageEnd("")
            setPageProperty("", "{}")
            setPageProperty("home", "")
        } finally {
            System.setOut(stdout)
            setLogEnabled(false)
        }
        // console.log in the runtime stub also writes to standard output, so the plug-in must log
        // nothing either.
        assertEquals("", out.toString())
    }
}
