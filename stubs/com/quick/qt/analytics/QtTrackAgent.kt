// Stand-in for the analytics SDK: queues its events in memory, bound for the primary domain.
package com.quick.qt.analytics

import android.content.Context
import com.quick.qt.commonsdk.QtConfigure
import com.quick.qt.commonsdk.QtConfigure.log
import org.json.JSONObject

/**
 * Records analytics calls in memory only: onEventObject and onPageEnd each add a JSON object to
 * events, built from global or page properties plus the signed-in user and provider and
 * QtConfigure's app key and channel; nothing is sent.
 */
object QtTrackAgent {
    val events = ArrayList<JSONObject>()
    val globals = LinkedHashMap<String, Any>()
    private val pageProperties = HashMap<String, Map<String, Any>>()
    var user: String? = null
    var provider: String? = null
    var page: String? = null
    private var pageStart = 0L
    var autoEvents = false
    var exposureCollection = false
    var activityPageCollection = true

    fun registerGlobalProperties(context: Context, map: Map<String, Any>) {
        globals.putAll(map)
        log("global properties $globals")
    }

    fun unregisterGlobalProperty(context: Context, key: String) {
        globals.remove(key)
        log("global property $key removed")
    }

    fun getGlobalProperty(context: Context, key: String): Any = globals[key] ?: ""

    fun getGlobalProperties(context: Context): String = JSONObject(globals).toString()

    fun clearGlobalProperties(context: Context) {
        globals.clear()
        log("global properties cleared")
    }

    fun onProfileSignIn(provider: String, puid: String) {
        user = puid
        this.provider = provider
        log("signed in $puid by '$provider'")
    }

    fun onProfileSignOff() {
        user = null
        provider = null
        log("signed off")
    }

    fun onPageStart(page: String) {
        this.page = page
        pageStart = System.currentTimeMillis()
        log("page $page started")
    }

    fun onPageEnd(page: String) {
        queue("page_view", pageProperties[page].orEmpty() + ("duration" to System.currentTimeMillis() - pageStart), page)
    }

    fun setPageProperty(context: Context, page: String, map: Map<String, Any>) {
        pageProperties[page] = map
        log("page $page properties $map")
    }

    fun onEventObject(context: Context, eventId: String, map: Map<String, Any>?) {
        queue(eventId, globals + (map ?: emptyMap()), page)
    }

    fun setAutoEventEnabled(enabled: Boolean) {
        autoEvents = enabled
        log("auto events $enabled")
    }

    fun enableExposureCollection() {
        exposureCollection = true
        log("exposure collection on")
    }

    fun disableExposureCollection() {
        exposureCollection = false
        log("exposure collection off")
    }

    fun disableActivityPageCollection() {
        activityPageCollection = false
        log("activity page collection off")
    }

    private fun queue(eventId: String, properties: Map<String, Any>, page: String?) {
        val event = JSONObject().put("id", eventId).put("properties", JSONObject(properties))
            .put("page", page).put("user", user).put("provider", provider)
            .put("appKey", QtConfigure.appKey).put("channel", QtConfigure.channel)
        events.add(event)
        log("event $event to ${QtConfigure.primaryDomain}")
    }
}
