/*
 * Top-level functions wrapping the analytics SDK's configuration and tracking calls. Many of them
 * resolve the Application through ContextManager, and JSON string arguments become maps through
 * jsonToMap before reaching the SDK. preInit stores its key in PRE_INIT_APP_KEY, which init reads
 * later, so calling init without preInit uses APP_KEY. Empty string arguments make the property,
 * page and sign-in functions skip the SDK call. Each ByJs function forwards to its plain
 * counterpart.
 */
package uts.sdk.modules.QTAnalytics

import android.content.Context
import android.text.TextUtils

import com.quick.qt.analytics.QtTrackAgent
import com.quick.qt.commonsdk.QtConfigure

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

val LOG_TAG = "QT - Analytics :"
val APP_KEY = "YOUR_APP_KEY"
val TRACK_DOMAIN = "https://quickaplus-he-api-cn-shanghai.aliyuncs.com"
val TRACK_DOMAIN_2 =  "https://quickaplus-he-api-cn-shanghai.aliyuncs.com"
var CHANNEL = "XIAOMI"
/**
 * Starts as APP_KEY and is replaced by preInit; init passes whatever value it holds at that
 * moment.
 */
var PRE_INIT_APP_KEY = APP_KEY

/**
 * Read once when the top-level values are initialized; the functions below get their context from
 * ContextManager instead.
 */
val context:Context? = UTSAndroid.getAppContext()

/**
 * Parses a JSON object string into a map; an empty string yields an empty map. Parse errors are
 * logged and rethrown, so they propagate to the caller.
 */
fun jsonToMap(jsonString: String): Map<String, Any> {
    val result = Map<String, Any>()
    try {
        if (!TextUtils.isEmpty(jsonString)) {
            // If parse returns null, the non-null assertion throws, and the catch logs and
            // rethrows it.
            val json: UTSJSONObject = JSON.parse<UTSJSONObject>(jsonString)!!

            // The callback receives value before key; for example {"a":1,"b":null} yields a map
            // holding only a.
            json.toMap().forEach(fun(value, key) {
                // In an anonymous function this return skips only the current entry, not the whole
                // function.
                if (value == null) return
                result[key] = value
            })
        }
    } catch (e: Throwable) {
        console.error(LOG_TAG, "Invalid JSON string:", e)
        throw  e
    }
    return result
}

/**
 * Unlike AppHookProxy, takes the key and both domains as arguments; the domains are set before
 * preInit runs.
 */
fun preInit(appKey: String, trackDomain: String, trackDomain2: String) {
    console.log(LOG_TAG, "preInit called")
    val context = ContextManager.getInstance().requireContext()
    console.log(LOG_TAG, "context in preInit:", context.packageName)
    QtConfigure.setCustomDomain(trackDomain, trackDomain2);
    PRE_INIT_APP_KEY = appKey
    QtConfigure.preInit(context, appKey, CHANNEL)
}

fun init() {
    console.log(LOG_TAG, "init called")
    val context = ContextManager.getInstance().requireContext()
    console.log(LOG_TAG, "context in init:", context.packageName)
    QtConfigure.init(context, PRE_INIT_APP_KEY, CHANNEL, 1, "")
}



fun setLogEnabled(enabled: Boolean) {
    QtConfigure.setLogEnabled(enabled);
}

fun registerGlobalProperties(jsonString: String) {
    if (!TextUtils.isEmpty(jsonString)) {
        val context = ContextManager.getInstance().requireContext()
        val map = jsonToMap(jsonString)
        QtTrackAgent.registerGlobalProperties(context, map)
    }
}

fun unregisterGlobalProperty(key: String) {
    if (!TextUtils.isEmpty(key)) {
        val context = ContextManager.getInstance().requireContext()
        QtTrackAgent.unregisterGlobalProperty(context, key)
    }
}

/**
 * An empty key returns an empty string rather than querying the SDK.
 */
fun getGlobalProperty(key: String): Any {
    if (!TextUtils.isEmpty(key)){
        val context = ContextManager.getInstance().requireContext()
        return QtTrackAgent.getGlobalProperty(context, key)
    }
    return ""
}

fun getGlobalProperties(): String {
    val context = ContextManager.getInstance().requireContext()
    return QtTrackAgent.getGlobalProperties(context)
}

fun clearGlobalProperties() {
    val context = ContextManager.getInstance().requireContext()
    QtTrackAgent.clearGlobalProperties(context)
}

/**
 * The SDK call takes provider first and userId second; an empty userId skips sign-in entirely.
 */
fun onProfileSignIn(userId: String, provider: String = "") {
    if (!TextUtils.isEmpty(userId)) {
        QtTrackAgent.onProfileSignIn(provider, userId);
    }
}

fun onProfileSignOff() {
    QtTrackAgent.onProfileSignOff();
}

/**
 * A null or empty params string sends the event with a null map; any other value must parse as a
 * JSON object or jsonToMap throws.
 */
fun onEventObject(eventId: String, params: String?) {
    val context = ContextManager.getInstance().requireContext()
    if (params != null && !TextUtils.isEmpty(params)) {
        val map = jsonToMap(params)
        QtTrackAgent.onEventObject(context, eventId, map)
    }else {
        QtTrackAgent.onEventObject(context, eventId, null)
    }
}

fun onPageStart(pageName: String) {
    if (!TextUtils.isEmpty(pageName)) {
        QtTrackAgent.onPageStart(pageName)
    }
}

fun onPageEnd(pageName: String) {
    if (!TextUtils.isEmpty(pageName)) {
        QtTrackAgent.onPageEnd(pageName)
    }
}

/**
 * Enables automatic event collection before exposure collection; disableExposureCollection does
 * not turn automatic collection back off.
 */
fun enableExposureCollection() {
    QtTrackAgent.setAutoEventEnabled(true)
    QtTrackAgent.enableExposureCollection()
}

fun disableExposureCollection() {
    QtTrackAgent.disableExposureCollection()
}

fun disableActivityPageCollection() {
    QtTrackAgent.disableActivityPageCollection()
}

fun enableSDKMonitor(enable: Boolean) {
    QtConfigure.enableSDKMonitor(enable)
}

fun getUMIDString(): String {
    val context = ContextManager.getInstance().requireContext()
    return QtConfigure.getUMIDString(context);
}

/**
 * Both the page name and params must be non-empty, otherwise no property is set.
 */
fun setPageProperty(pageName: String, params: String) {
    if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(params)) {
        val context = ContextManager.getInstance().requireContext()
        val map = jsonToMap(params)
        QtTrackAgent.setPageProperty(context, pageName, map)
    }
}

fun preInitByJs(appKey: String, trackDomain: String, trackDomain2: String) {
    preInit(appKey, trackDomain, trackDomain2);
}

fun initByJs() {
    init()
}

fun setLogEnabledByJs(enabled: Boolean){
    setLogEnabled(enabled);
}

fun registerGlobalPropertiesByJs(jsonString: String) {
    registerGlobalProperties(jsonString)
}

fun unregisterGlobalPropertyByJs(key: String) {
    unregisterGlobalProperty(key)
}

fun getGlobalPropertyByJs(key: String): Any {
    return getGlobalProperty(key)
}

fun getGlobalPropertiesByJs(): String {
    return getGlobalProperties()
}

fun clearGlobalPropertiesByJs() {
    clearGlobalProperties()
}

/**
 * provider defaults to an empty string, the same default as onProfileSignIn.
 */
fun onProfileSignInByJs(userId: String, provider: String = "") {
    onProfileSignIn(userId, provider);
}

fun onProfileSignOffByJs() {
    onProfileSignOff();
}

/**
 * A null params value passes through, so the event is sent without properties.
 */
fun onEventObjectByJs(eventId: String, params: String?) {
    onEventObject(eventId, params);
}

fun onPageStartByJs(pageName: String) {
    onPageStart(pageName)
}

fun onPageEndByJs(pageName: String) {
    onPageEnd(pageName)
}

fun enableExposureCollectionByJs() {
    enableExposureCollection()
}

fun disableExposureCollectionByJs() {
    disableExposureCollection()
}

fun disableActivityPageCollectionByJs() {
    disableActivityPageCollection()
}

fun enableSDKMonitorByJs(enable: Boolean) {
    enableSDKMonitor(enable)
}

fun getUMIDStringByJs(): String {
    return getUMIDString();
}

fun setPagePropertyByJs(pageName: String, params: String) {
    setPageProperty(pageName, params);
}
