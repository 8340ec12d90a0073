/*
 * Holds one lazily created, shared holder of the Application. A context can be set explicitly;
 * otherwise requireContext falls back to the platform app context on first use and caches it when
 * it is an Application.
 */
package uts.sdk.modules.QTAnalytics

import android.app.Application

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

open class ContextManager {
    companion object {
        private var instance: ContextManager? = null

        fun getInstance(): ContextManager = instance ?: run {
            instance = ContextManager()
            instance!!
        }
    }

    private var context: Application? = null

    open fun setContext(context: Application) {
        this.context = context
    }

    open fun getContext(): Application? {
        return context
    }

    open fun requireContext(): Application {
        if (context == null) {
            val appContext = UTSAndroid.getAppContext()
            if (appContext is Application) {
                context = appContext
            } else {
                console.log("Context 未初始化")
            }
        }
        // Throws NullPointerException when neither setContext nor the platform supplied an
        // Application.
        return context!!
    }
}
