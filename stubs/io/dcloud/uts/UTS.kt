// Stand-in for the uni-app runtime: only what the plug-in calls.
package io.dcloud.uts

import android.app.Application
import android.content.Context
import org.json.JSONObject
import org.json.JSONTokener

/** The hook that the runtime calls at app start. */
interface UTSAndroidHookProxy {
    fun onCreate(application: Application)
}

/** Holds the app context that the host hands over at start. */
object UTSAndroid {
    private var appContext: Context? = null

    fun setAppContext(context: Context?) {
        appContext = context
    }

    fun getAppContext(): Context? = appContext
}

/** The script console, written to standard output and error. */
object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))

    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

/** Parsing handed on to org.json; invalid text throws. */
object JSON {
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(text: String): T? {
        val value = JSONTokener(text).nextValue()
        return (if (value is JSONObject) UTSJSONObject(value) else value) as T?
    }
}

open class UTSJSONObject(private val json: JSONObject) {
    fun toMap(): Map<String, Any?> {
        val map = Map<String, Any?>()
        for (key in json.keys()) map[key] = json.opt(key).takeIf { it != JSONObject.NULL }
        return map
    }
}

/** A script Map, whose forEach hands the value first. */
open class Map<K, V> : LinkedHashMap<K, V>() {
    fun forEach(callback: (V, K) -> Unit) {
        for ((key, value) in entries) callback(value, key)
    }
}
