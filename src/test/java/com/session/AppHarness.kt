package com.session

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendStub
import com.session.business.activity.ActivitySplash
import com.session.core.activity.pickimage.ActivityPickImage
import com.session.core.Core
import com.session.core.Urls
import com.session.core.api.RequestProfile
import com.session.core.api.RequestTags
import com.session.core.dialog.AbstractDialogView
import com.session.core.ui.UIShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.ViewHelper
import com.garraria.ThreadTransanction
import com.garraria.setting.SettingHelper
import mockwebserver3.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the app in a Robolectric test as Android does (the Application from the manifest, then
 * ActivitySplash, following every activity it starts) against the backend stand-in, which holds
 * only the answers the test puts into it. The app reaches the stand-in through Core's test domain.
 *
 *     @RunWith(RobolectricTestRunner::class)
 *     class StaffTest {
 *         @get:Rule val app = AppHarness()
 *
 *         @Test fun staffList() {
 *             app.backend.put("company/staff", """{"items": [{"id": 7, "name": "Ann"}]}""")
 *             app.start(token = "t")        // a saved token: the main shell
 *             app.open("/staff")
 *             assertTrue("Ann" in app.texts())
 *             app.click("Ann")
 *             assertEquals("GET", app.sent("company/staff/7")?.method)
 *         }
 *     }
 *
 * - backend: the BackendStub (put(path, json), put(method, path, json, code), requests).
 * - start(token): starts the app, with a saved token or none (the login); returns the activity.
 * - activity, shell, screen: the activity in front, its navigation shell, the shell's screen.
 * - open(url): opens an in-app url on the shell (Urls.runAnyUrl).
 * - texts(): the visible texts: the shell's title, then the screen's, then open dialogs'.
 * - click(text): clicks the visible view showing text (dialogs first); one laid out with no width
 *   or height fails, as a finger could not tap it.
 * - fields(): the visible text fields (dialogs first); type(text, field): types into one of them.
 * - back(): presses back.
 * - idle(ms): runs background requests and the main looper (a frame's time passing each round, so
 *   views are laid out) until the app is quiet, then lets ms of time pass (delayed posts,
 *   polling) and settles again. Every action above ends with idle().
 * - sent(method, path): the last request to path (without its query) by method, or null.
 * - png(file): draws the activity in front and the dialogs shown on it into a PNG (the test needs
 *   @GraphicsMode(NATIVE)).
 */
class AppHarness : ExternalResource() {
    val backend = BackendStub()
    private val controllers = ArrayList<ActivityController<out Activity>>()

    val activity: Activity? get() = controllers.lastOrNull()?.get()

    val shell: UINavShell? get() = activity?.let { ViewHelper.SearchChild(UINavShell::class.java, it.window.decorView) }

    val screen: View? get() = shell?.currentView

    override fun before() {
        // Nothing leaves this machine: other hosts (the store page of the update check, images)
        // go through a closed local port and fail at once.
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "localhost")
            System.setProperty("$scheme.proxyPort", "9")
        }
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]")
        backend.start()
        // The app's objects outlive a test in the same JVM: what they keep in memory is read again
        // from this test's (empty) storage, and a start left pending by an earlier test is dropped.
        SettingHelper.Storage.StorageHashMap.values.forEach { it.clearMemoryCache() }
        CoreStarter.SplashLaunched()
        CoreStarter.MainLaunched()
        Core.TestDomain.save(true)
        Core.customDomain.save(backend.url)
    }

    override fun after() {
        AbstractDialogView.Dialog.AllUI.toList().forEach { it.hide() }
        // a dialog whose hide is still pending must not show in the next test
        AbstractDialogView.Dialog.AllUI.clear()
        AbstractDialogView.Dialog.AllWindows.clear()
        closeActivities()
        // the tag ids and the retries that RequestTags keeps in memory
        RequestTags.clearCacheData()
        RequestTags.maxTrying = 3
        backend.close()
    }

    /**
     * Signs in as a login leaves it: the token saved and the user's profile (a member of company 5)
     * cached. The app is not started.
     */
    fun signIn(user: String = USER) {
        backend.put("users", user)
        backend.put("company", """{"id": 5, "company_role": {"id": 4}}""")
        Core.Token.save("t")
        RequestProfile.SendInline()
    }

    fun start(token: String? = null): Activity {
        if (token != null) Core.Token.save(token)
        launch(Intent(RuntimeEnvironment.getApplication(), ActivitySplash::class.java))
        idle()
        return activity!!
    }

    fun open(url: String) {
        Urls.runAnyUrl(activity!!, url, shell)
        idle()
    }

    fun click(text: String) {
        val view = roots().firstNotNullOfOrNull { find(it) { v -> v is TextView && v.text?.toString() == text } }
            ?: error("nothing shows \"$text\" on ${texts()}")
        var target: View? = view
        while (target != null && !target.isClickable) target = target.parent as? View
        val pressed = target ?: view
        // a finger can't tap what has no size
        for (v in listOf(view, pressed)) check(v.width > 0 && v.height > 0) {
            "\"$text\" can't be tapped: ${v.javaClass.simpleName} is ${v.width}x${v.height} px, on ${texts()}"
        }
        pressed.performClick()
        idle()
    }

    /** A finger's tap on view at (x, y), for what a view draws rather than holds as child views. */
    fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        idle()
    }

    fun fields(): List<EditText> {
        val fields = ArrayList<EditText>()
        roots().forEach { collect(it) { v -> if (v is EditText) fields.add(v) } }
        return fields
    }

    fun type(text: String, field: Int = 0) {
        (fields().getOrNull(field) ?: error("no field $field on ${texts()}")).setText(text)
        idle()
    }

    @Suppress("DEPRECATION")
    fun back() {
        activity!!.onBackPressed()
        idle()
    }

    fun texts(): List<String> {
        val out = ArrayList<String>()
        val root = activity?.window?.decorView
        ViewHelper.SearchChild(UIShell::class.java, root)?.titleText?.toString()?.takeIf { it.isNotBlank() }?.let { out.add(it) }
        (listOfNotNull(root) + AbstractDialogView.Dialog.AllWindows).forEach { r ->
            collect(r) { v ->
                if (v is TextView) {
                    val text = v.text?.toString().orEmpty().ifEmpty { if (v is EditText) v.hint?.toString().orEmpty() else "" }
                    if (text.isNotBlank()) out.add(text)
                }
            }
        }
        return out
    }

    fun sent(method: String, path: String): RecordedRequest? = backend.requests.lastOrNull {
        it.method == method && it.target.trimStart('/').substringBefore('?') == path.trimStart('/')
    }

    /** A picture in the device's gallery (a 40x30 JPEG the app may read), as the system's picker gives it. */
    fun galleryPicture(): Uri {
        val picture = Uri.parse("content://test.gallery/1")
        Robolectric.setupContentProvider(Gallery::class.java, "test.gallery")
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.contentResolver).registerInputStreamSupplier(picture) {
            ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
                .toByteArray().inputStream()
        }
        shadowOf(context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        return picture
    }

    /** The system's picker, asked for type by the app's pick (ActivityPickImage), answers with picture. */
    fun pickFromGallery(picture: Uri, type: String = "*/*") {
        val asked = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type)
        shadowOf(activity as ActivityPickImage).receiveResult(asked, Activity.RESULT_OK, Intent().setData(picture))
        idle()
    }

    fun idle(ms: Long = 0) {
        settle()
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            settle()
        }
    }

    fun png(file: File, width: Int = 1080, height: Int = 1920) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val front = activity
        // the dialogs shown on the front activity, not those left over from a finished one
        (listOfNotNull(front?.window?.decorView) + AbstractDialogView.Dialog.AllWindows.filter { it.context === front && it.isAttachedToWindow }).forEach {
            it.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, width, height)
            // The host runs no frames: an animation that none has run (a fade-in) would start,
            // transparent, at this draw, so it is drawn as it ends; one that has run is drawn at
            // this moment, not at the window's last frame.
            collect(it) { v -> if (v.animation?.hasStarted() == false) v.clearAnimation() }
            ReflectionHelpers.getField<Any?>(it, "mAttachInfo")?.let { info -> ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis()) }
            it.draw(canvas)
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Until nothing runs in the background, the main looper is idle and no activity is started. */
    private fun settle() {
        val deadline = System.currentTimeMillis() + 30_000
        var quiet = 0
        while (quiet < 3) {
            check(System.currentTimeMillis() < deadline) { "the app did not settle" }
            // A frame's time passes, so layout and drawing (posted for the next frame) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (returnFromFinished()) {
                quiet = 0
            } else if (started != null) {
                if (started.component != null) launch(started)
                quiet = 0
            } else if (busy()) {
                quiet = 0
                Thread.sleep(10)
            } else {
                quiet++
                Thread.sleep(5)
            }
        }
    }

    private fun busy() = !shadowOf(Looper.getMainLooper()).isIdle ||
        listOf(ThreadTransanction.threadPool_http(), ThreadTransanction.threadPool()).any { it.activeCount > 0 || it.queue.isNotEmpty() }

    /**
     * A finished activity in front leaves, handing its result to the one below, which started it
     * (as Android does).
     */
    private fun returnFromFinished(): Boolean {
        val top = controllers.lastOrNull()?.takeIf { controllers.size > 1 && it.get().isFinishing } ?: return false
        controllers.remove(top)
        val finished = shadowOf(top.get())
        runCatching { top.pause() }
        runCatching { shadowOf(controllers.last().get()).receiveResult(top.intent, finished.resultCode, finished.resultIntent) }
        runCatching { top.stop().destroy() }
        return true
    }

    /**
     * Starts the activity of intent; one that clears the task first ends the running ones, and one
     * reordered to the front brings its running instance forward.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) closeActivities()
        if (intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0) {
            controllers.firstOrNull { it.get().javaClass.name == intent.component!!.className }?.let {
                controllers.remove(it)
                controllers.add(it)
                return
            }
        }
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        controllers.add(Robolectric.buildActivity(cls, intent).setup())
    }

    private fun closeActivities() {
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
    }

    /** Dialogs first (they are in front), then the activity. */
    private fun roots(): List<View> = AbstractDialogView.Dialog.AllWindows.reversed() + listOfNotNull(activity?.window?.decorView)

    private fun collect(view: View, action: (View) -> Unit) {
        if (view.visibility != View.VISIBLE) return
        action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), action)
    }

    private fun find(root: View, test: (View) -> Boolean): View? {
        var found: View? = null
        collect(root) { if (found == null && test(it)) found = it }
        return found
    }

    companion object {
        /** The signed-in user's profile as the backend answers it. */
        const val USER = """{"id": 12, "name": "Anna", "surname": "Lee", "guarantor_code": "g", "company_id": 5, "country": {"id": 1}}"""
    }
}

/** The gallery of the device in the test: it tells the type of its pictures. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/jpeg"
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}
