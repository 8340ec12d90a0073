/*
 * Hooks application creation to set the two tracking domains, then pre-initialize the analytics
 * configuration with the file-level app key and channel.
 */
package uts.sdk.modules.QTAnalytics

import android.app.Application

import com.quick.qt.commonsdk.QtConfigure

import io.dcloud.uts.UTSAndroidHookProxy

open class AppHookProxy: UTSAndroidHookProxy {
    override fun onCreate(application: Application) {
        QtConfigure.setCustomDomain(TRACK_DOMAIN, TRACK_DOMAIN_2);
        QtConfigure.preInit(application, APP_KEY, CHANNEL);
    }
}
