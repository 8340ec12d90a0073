/*
 * Drives the plug-in through one whole session under Robolectric, which supplies a real
 * Application and its SharedPreferences, and prints the results instead of asserting them.
 */
package uts.sdk.modules.QTAnalytics

import io.dcloud.uts.UTSAndroid
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the uni-app runtime's part: hands over the app, runs the start hook, calls as a script does. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        UTSAndroid.setAppContext(app)
        AppHookProxy().onCreate(app)
        setLogEnabledByJs(true)
        initByJs()
        registerGlobalPropertiesByJs("""{"plan":"free","version":2}""")
        onProfileSignInByJs("user-1", "wechat")
        onPageStartByJs("home")
        // Set between page start and end, because the page_view event queued at page end carries
        // the page's stored properties.
        setPagePropertyByJs("home", """{"tab":"news"}""")
        onEventObjectByJs("click", """{"button":"buy"}""")
        onPageEndByJs("home")
        println("global properties: " + getGlobalPropertiesByJs())
        println("device id: " + getUMIDStringByJs())
    }
}
