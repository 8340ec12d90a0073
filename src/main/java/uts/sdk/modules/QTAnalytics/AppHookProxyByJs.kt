/*
 * Re-exposes the inherited startup hook under another method name, delegating unchanged.
 */
package uts.sdk.modules.QTAnalytics

import android.app.Application

open class AppHookProxyByJs : AppHookProxy() {
	open fun onCreateByJs(application: Application) {
        onCreate(application);
    }
	
}
