package com.session.updates

import com.session.AppHarness
import com.session.core.Events
import com.session.core.activity.BaseActivity
import com.session.core.dialog.AbstractDialogView
import com.garraria.EventsUtils
import com.garraria.io.IO
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
    @get:Rule
    val app = AppHarness()

    private fun shown() = AbstractDialogView.Dialog.AllUI.any { it is DialogNewVersion }

    /** The store page is read from the backend stand-in; a push asks for the check. */
    private fun checkStore(version: String) {
        app.backend.put("store/apps/details", "<div><span> $version</span></div>")
        EventsUtils.Event(Events.eventPushUrl, "/checkupdate")
        app.idle(100)
    }

    @Test
    fun newerStoreVersionShowsTheDialogUntilLater() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.9.3"
        app.start(token = "t")
        // The main activity does not yet take the modules' components (see the report): added here.
        (app.activity as BaseActivity).run {
            if (component(ComponentActivityAppUpdate::class.java) == null) addComponent(ComponentActivityAppUpdate(this))
        }
        // The app sets its own url rule once it has started; the store's address is added to it.
        while (IO.UrlReplacer == null) Thread.sleep(10)
        val appUrls = IO.UrlReplacer!!
        IO.UrlReplacer = { url -> appUrls(url.replace("https://play.google.com/", app.backend.url)) }
        checkStore("1.9.3")
        assertTrue(!shown())

        checkStore("1.9.4")
        println("DBG requests " + app.backend.requests.map { it.target } + " version " + com.garraria.DeviceInfo.getAppVersionName())
        assertTrue(app.texts().toString(), "new_version_title" in app.texts())
        // "Later" holds the next check back for a day.
        app.click("LATER")
        checkStore("1.9.5")
        assertTrue(!shown())
    }
}
