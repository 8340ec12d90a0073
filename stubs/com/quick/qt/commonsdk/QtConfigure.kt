// Stand-in for the analytics SDK: keeps its settings in memory and sends nothing.
package com.quick.qt.commonsdk

import android.content.Context
import java.util.UUID

/**
 * Keeps the SDK settings in plain fields and sends nothing; log prints only after
 * setLogEnabled(true), so earlier calls log nothing.
 */
object QtConfigure {
    var primaryDomain: String? = null
    var standbyDomain: String? = null
    var appKey: String? = null
    var channel: String? = null
    var started = false
    var logOn = false
    var monitorEnabled = false

    fun setCustomDomain(primary: String, standby: String) {
        primaryDomain = primary
        standbyDomain = standby
        log("domains $primary, standby $standby")
    }

    fun preInit(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
        this.channel = channel
        log("preInit $appKey $channel")
    }

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        this.appKey = appKey
        this.channel = channel
        started = true
        log("init $appKey $channel, device type $deviceType")
    }

    fun setLogEnabled(enabled: Boolean) {
        logOn = enabled
        log("log on")
    }

    fun enableSDKMonitor(enable: Boolean) {
        monitorEnabled = enable
        log("SDK monitor $enable")
    }

    /** A random id made once and kept in the context's SharedPreferences. */
    fun getUMIDString(context: Context): String {
        val prefs = context.getSharedPreferences("qt", Context.MODE_PRIVATE)
        return prefs.getString("umid", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("umid", it).apply() }
    }

    fun log(line: String) {
        if (logOn) println("QT: $line")
    }
}
