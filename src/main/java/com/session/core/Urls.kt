package com.session.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.session.core.activity.BaseActivity
import com.session.core.activity.gallery.DataGallery
import com.session.core.components.ICoreModuleLoader
import com.session.core.dialog.AbstractDialogView
import com.session.core.extensions.copyToClipboard
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.isImageUrl
import com.session.core.extensions.isVideoUrl
import com.session.core.extensions.notEmpty
import com.session.core.extensions.splitTokenizer
import com.session.core.interfaces.getCustomTabs
import com.session.core.ui.shell.nav.INavShell
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UIScreenDumb
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.InvokeHelper
import com.session.core.utils.Tests
import com.session.core.utils.ViewHelper
import com.garraria.Logger
import com.garraria.modules.IModuleLoader
import com.garraria.modules.Modules
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.URLDecoder
import java.util.ConcurrentModificationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object Urls {
    /**
     * Shell ids compared against UIBaseNavShell.shellId; shellMain accepts a shell whose id is
     * ShellMain or ShellProfile.
     */
    val ShellAny: Int = 1001
    val ShellMain: Int = 2
    val ShellProfile: Int = 1
    val ShellToken: Int = 0

    /**
     * Registry map for URL patterns; only put is wrapped in a lock on the map, so reads and
     * iteration elsewhere can still meet a ConcurrentModificationException, which runUrlFor
     * catches and retries on.
     */
    class MyHashMap : HashMap<String, Any>() {
        override fun put(key: String, value: Any): Any? {
            synchronized(this) { return super.put(key, value) }
        }

        companion object {
            // Compiled patterns, cached by url mask
            val mapRegexes = HashMap<String, Regex>()
            /**
             * Compiles a pattern once and reuses it; every later lookup with the same mask returns
             * the cached Regex from mapRegexes.
             */
            fun getRegex(key: String): Regex {
                return mapRegexes.getOrPut(key) {
                    Regex(Urls.getRegexString(key))
                }
            }
        }
    }


    /**
     * Pairs a receiver with a method name; method starts null and runUrlFor fills it on the first
     * call that finds a declared method with that name, so later calls skip the reflective search.
     */
    class ObjectPlusMethod(val o: Any, val methodName: String) {
        var method: Method? = null
    }

    /**
     * Shell of the URL currently being run; set by runUrlFor and cleared through Delayed.Run once
     * that call ends, so Runnables built by registerUrlToView can reach it while they run.
     */
    @SuppressLint("StaticFieldLeak")
    var runnedShell: INavShell? = null
    /**
     * Captured pattern groups handed to the Runnable and socket branches just before they run.
     */
    var runnedArgs: Array<Any?>? = null
    /**
     * Decoded query parameters of the URL being run, or null when it had no "?".
     */
    var runnedMap: MutableMap<String, String>? = null
    var runnedUrl: String? = null

    /**
     * Fallback callbacks tried after every registry lookup has failed; the first one returning
     * true ends the search.
     */
    private val handlers = ArrayList<(shell: INavShell, url: String) -> Boolean>()
    /**
     * Values are a class name or in-app URL (String), a Runnable, an ObjectPlusMethod, a Class or
     * a Request; runUrlFor picks its behaviour by that type.
     */
    private val mapOpenUrlListeners = MyHashMap()
    /**
     * Objects whose methods carry the Url annotation; they are scanned lazily inside runUrlFor and
     * then removed from this list.
     */
    private val methodsListeners = ArrayList<Any>()
    private val mapSocketUrlListeners = MyHashMap()
    /**
     * URLs whose screens are kept in the activity cache between transitions.
     */
    private val arraySingletons = ArrayList<String>()
    /**
     * Rewriters applied in runUrlFor; the first non-null result replaces the URL.
     */
    private val redirects = ArrayList<(url: String) -> String?>()
    private val handlersHashTag = ArrayList<(url: String) -> Boolean>()
    private val handlersUserTag = ArrayList<(url: String) -> Boolean>()
    private val listExamples = ArrayList<String>()
    private val listDeprecated = ArrayList<String>()
    /**
     * Exact URLs that runAnyUrl refuses to open in a browser, returning false instead.
     */
    private val setOfOpenWebExceptions = HashSet<String>()

    /**
     * Builds a new list from the current keys, so later registrations do not appear in it.
     */
    val allUrls: List<String> get() = mapOpenUrlListeners.keys.toList()

    /**
     * Returns the backing list itself, so later registrations do show through.
     */
    val deprecatedUrls: List<String> get() = listDeprecated
    val exampleUrls: List<String> get() = listExamples

    fun addOpenWebException(url: String) {
        setOfOpenWebExceptions.add(url)
    }

    /**
     * Goes through searchUrlPattern, so a query string is ignored and placeholder patterns count
     * as well as exact keys.
     */
    fun canRun(url: String): Boolean {
        return searchUrlPattern(url) != null
    }

    /**
     * Exact key test only: "/user/%d" is found, "/user/5" is not.
     */
    fun canRunPattern(urlMask: String): Boolean {
        return mapOpenUrlListeners.containsKey(urlMask)
    }

    /**
     * Stores the view in its activity's cache under its inAppUrl when that URL was registered as a
     * singleton and the test flag does not force clearing; UIScreenDumb views are never stored.
     */
    fun checkSingleton(view: View) {
        if (view is IScreenGetUrl && view !is UIScreenDumb) {
            if (arraySingletons.contains(view.inAppUrl)) {
                if (!Tests.CleanAllCacheEveryTransition) {
                    val activity = view.context as? BaseActivity
                    activity?.cashes?.put(view.inAppUrl, view)
                }
            }
        }
    }

    /**
     * Splits the URL against a pattern into arguments, e.g. "/user/%d/%s" and "/user/42/abc?x=1"
     * give [42, "abc"]: the query is dropped, groups become Int where they parse and String
     * otherwise.
     */
    fun getArgsByUrlAndPattern(u: String, pattern: String): Array<Any?>? {
        val url2 = if (u.contains("?")) {
            u.splitTokenizer('?')[0]
        } else
            u

        // An exact match means a placeholder-free pattern, so there are no arguments but the URL
        // still matches.
        if (url2 == pattern)
            return arrayOf()

        val match = MyHashMap.getRegex(pattern).find(url2) ?: return null

        val size = match.groupValues.size
        // A match without capture groups returns null, the same result as no match.
        if (size <= 1) return null

        return Array<Any?>(size - 1) {
            val any =  match.groupValues.getOrNull(it + 1)
            any?.let { any!!.toIntOrNull() ?: any } ?:any
        }
    }

    fun getRegex(url: String): Regex {

        val exp = getRegexString(url)

        return Regex(exp)
    }

    /**
     * Escapes the separators and turns placeholders into groups, e.g. "/user/%d" becomes
     * "^\/user\/(\d+)$". "?" is escaped before the placeholders run, and "|" is escaped first, so
     * the "|%s" rule still finds its text inside "\|%s" and lets that segment span slashes, while
     * a plain %s stops at "/" or "|".
     */
    fun getRegexString(url: String): String {
        return url
            .replace("|", "\\|")
            .replace("/", "\\/")
            .replace("?", "\\?")
            .replace("%d", "(\\d+)")
            .replace("|%s", "|([^|]+)")
            .replace("%s", "([^|\\/]+)")
            .let { "^$it$" }
    }

    /**
     * A URL is cacheable when it is a registered singleton or the shell's nav root manager reports
     * it, and only while the test flag does not force clearing; any other URL returns false at
     * once.
     */
    fun isCachableUrl(shell: INavShell, url: String): Boolean {
        if (arraySingletons.contains(url)) {

        } else if (shell.getNavRootManager()?.containUrl(url) == true) {
        } else {
            return false
        }

        return !Tests.CleanAllCacheEveryTransition
    }

    /**
     * True only for a cacheable URL that already has an entry in the activity's cache.
     */
    fun isCachedUrl(shell: INavShell, url: String): Boolean {
        return if (isCachableUrl(shell, url))
            (shell.context as? BaseActivity)?.cashes?.containsKey(url) == true
        else
            false
    }

    /**
     * Unlike getArgsByUrlAndPattern this keeps any query string, and a URL with one fails the
     * anchored regex.
     */
    fun isUrlByPattern(url: String, pattern: String): Boolean {
        @Suppress("SENSELESS_COMPARISON")
        return (url == pattern) || (MyHashMap.getRegex(pattern).find(url) != null)
    }

    fun register(callback: (shell: INavShell, url: String) -> Boolean) {
        handlers.add(callback)
    }

    fun registerDeprecated(url: String) {
        listDeprecated.add(url)
    }

    fun registerExample(url: String) {
        listExamples.add(url)
    }

    fun registerHashTagHandler(handler: (url: String) -> Boolean) {
        handlersHashTag.add(handler)
    }

    fun registerMethods(obj: Any) {
        methodsListeners.add(obj)
    }

    fun registerRedirect(redirect: (url: String) -> String?) {
        redirects.add(redirect)
    }

    fun registerSingleton(url: String) {
        arraySingletons.add(url)
    }

    fun registerSocketUrlListener(url: String, run: (data: DataResultDynamic) -> Boolean) {
        mapSocketUrlListeners[url] = run
    }

    /**
     * Value is a fully qualified class name, built by reflection in runUrlFor; a value starting
     * with "/" is treated as an in-app URL instead.
     */
    fun registerUrl(url: String, className: String) {
        mapOpenUrlListeners[url] = className
    }

    fun registerUrlRunnable(url: String, run: Runnable) {
        mapOpenUrlListeners[url] = run
    }

    fun registerUrlRunnable(url: String, run: ()->Unit) {
        mapOpenUrlListeners[url] = Runnable(run)
    }

    /**
     * inAppUrl may reuse placeholders; runUrlFor fills its %d and %s in order from the groups
     * captured from url.
     */
    fun registerUrlToInApp(url: String, inAppUrl: String) {
        mapOpenUrlListeners[url] = inAppUrl
    }

    /**
     * The named method is looked up on first use; runUrlFor passes the shell first, then the
     * captured groups.
     */
    fun registerUrlToMethod(url: String, obj: IModuleLoader, methodName: String) {
        mapOpenUrlListeners[url] = ObjectPlusMethod(obj, methodName)
    }

    /**
     * Wraps the factory in a Runnable that reads runnedShell and runnedArgs, which runUrlFor sets
     * just before running it; with no shell set the view is not created.
     */
    fun registerUrlToView(url: String, run: (context: Context, args: Array<Any?>) -> View) {

        mapOpenUrlListeners[url] = Runnable {
            runnedShell?.let { shell ->
                val context = shell.context
                val view = run(context, runnedArgs ?: arrayOf())
                shell.addContent(view)
            }
        }
    }

    fun registerUserTagHandler(handler: (url: String) -> Boolean) {
        handlersUserTag.add(handler)
    }

    /**
     * Returns true only if a cached entry existed under the screen's inAppUrl and was removed.
     */
    fun removeFromCache(screen: View): Boolean {
        val url = (screen as? IScreenGetUrl)?.inAppUrl ?: return false
        val baseActivity = screen.context as? BaseActivity
        val view = baseActivity?.cashes?.remove(url)
        return view != null
    }

    /**
     * The default shell comes from shellMain, which may be null, and then only the non-shell forms
     * and the web fallback apply.
     */
    @JvmOverloads
    fun runAnyUrl(
        context: Context,
        url: String,
        shell: INavShell? = Urls.shellMain()
    ): Boolean {
        // A blank or whitespace-only URL is rejected with false.
        if (url.trim().isNotEmpty()) {

            // Hashtag and user-tag URLs report true even when no handler accepts them; any stops
            // at the first handler that does.
            if (url.startsWith("#")) {
                handlersHashTag.any { it(url) }
                return true
            }

            if (url.startsWith("@")) {
                handlersUserTag.any { it(url) }
                return true
            }

            if (url.isImageUrl()) {
                CoreStarter.Gallery(context, DataGallery(url))
                return true
            }

            if (url.isVideoUrl()) {
                CoreStarter.Video(context, url)
                return true
            }

            if (url.startsWith("copy://")) {
                url.removePrefix("copy://").copyToClipboard(true)
                return true
            }

            if (url.startsWith("share://")) {
                CoreStarter.Share(context, null, url.removePrefix("share://"))
                return true
            }

            // Only a shell can take in-app routes; when runUrlFor handles nothing the URL
            // continues to the web fallback below.
            if (shell != null) {
                if (runUrlFor(shell, url))
                    return true
            }


            // Unhandled in-app paths and listed exceptions are not sent to a browser, and the
            // caller sees false.
            if (url.startsWith("/") || setOfOpenWebExceptions.contains(url))
                return false

            val fallBack: (String) -> Unit = {
                CoreStarter.OpenWeb(context, it)
            }

            // Custom tabs get the same fallback to open a plain web page; when getCustomTabs
            // returns null the fallback runs directly.
            getCustomTabs()?.openCustomTabs(context, url, fallBack) ?: fallBack(url)

            return true
        } else
            return false
    }

    /**
     * Tries, in order: InvokeHelper, a screen already on the shell's stack, the activity cache,
     * each module's searchUrlOpen, the pattern registry, the plain handlers, and finally a scan of
     * annotated listeners that triggers one more pass.
     */
    private fun runUrlFor(shell: INavShell, url: String): Boolean {
        // Cleared first so a URL without query never sees the previous call's parameters; a
        // recursive in-app redirect also resets it, so the outer URL's query is not visible to the
        // target.
        runnedMap = null
        var url2 = url
        if (url.contains("?")) {
            val spl = url.splitTokenizer('?')
            val map = HashMap<String, String>()

            // Each "key=value" pair keeps everything after the first "key=", so values may contain
            // "="; pairs whose value notEmpty turns into null are skipped.
            url.replace(spl[0] + "?", "").splitTokenizer('&').forEach { p ->
                val split = p.splitTokenizer('=')
                val value = (p.replace(split[0] + "=", "")).notEmpty() ?: return@forEach

                // A malformed percent escape rejects the whole URL with false before anything is
                // dispatched.
                map[split[0]] = try { URLDecoder.decode(value, "UTF-8") } catch (e: IllegalArgumentException) { return false }
            }
            url2 = spl[0]
            runnedMap = map
        }

        // Only the first redirect returning non-null applies; its result is not redirected again.
        val url = redirects.firstNotNullOfOrNull { it(url2) } ?: url2
        Urls.runnedShell = shell
        runnedUrl = url

        getCurrentTime()

        // When the URL has no exact registration and preloading has not finished, the calling
        // thread blocks until it does, so patterns registered during preload can still match.
        if (mapOpenUrlListeners[url] == null && !BaseApp.current.taskPreloadModulesAndCache.isCompleted) {
            runBlocking(Dispatchers.Default) {
                BaseApp.current.taskPreloadModulesAndCache.join()
            }
        }

        // Computed once, before the loop, from the redirected URL.
        val isCachable = isCachableUrl(shell, url)

        var repeatOnconcurrencyException = false
        var result = false

        // Repeats after annotated listeners were registered or on a concurrent modification
        do {
            try {
                repeatOnconcurrencyException = false

                if (!result) {

                    // Only a Boolean true from InvokeHelper counts as handled.
                    val res = InvokeHelper.Run(url, InvokeHelper.OnRunInAppUrl, url)
                    if (res is Boolean && res) {

                        result = true
                    }


                }

                if (result == false) {
                    // Reuses an existing screen for the same URL, searching the stack first and
                    // then the current view; a UIScreenDumb match is left alone and the search
                    // continues.
                    val module =
                        shell.stack.firstOrNull { it is IScreenGetUrl && it.inAppUrl == url }
                            ?: shell.currentView?.let {
                                if (it is IScreenGetUrl && it.inAppUrl == url) it else null
                            }

                    if (module != null) {
                        if (module !is UIScreenDumb) {
                            result = true
                            shell.addContent(module)
                        }
                    }
                }

                if (!result) {
                    if (isCachable) {
                        val cashes = (shell.context as? BaseActivity)?.cashes
                        // Cached values may be a View, a Runnable or a dialog, each replayed its
                        // own way; any other type leaves result false.
                        when (val module = cashes?.get(url)) {
                            is View -> {
                                result = true
                                shell.addContent(module)
                            }

                            is Runnable -> {
                                result = true
                                module.run()
                            }

                            is AbstractDialogView -> {
                                result = true
                                module.show()
                            }
                        }
                    }
                }

                if (!result) {
                    var somethingIsAdded = false
                    var previousView: View? = null

                    // previousView is taken before each module so the cache only stores a view
                    // that the handling module actually brought to the front.
                    for (m in Modules.all) {

                        previousView = shell.currentView

                        somethingIsAdded = (m as? ICoreModuleLoader)?.searchUrlOpen(url, shell) == true
                        if (somethingIsAdded)
                            break
                    }
                    if (somethingIsAdded) {

                        result = true

                        if (isCachable) {
                            shell.currentView?.let { current ->
                                if (current != previousView) {
                                    (shell.context as? BaseActivity)?.cashes?.put(url, current)
                                }
                            }
                        }
                    }
                }


                if (!result) {
                    var match: MatchResult? = null
                    // An exact key wins; otherwise the first entry whose regex matches is used, in
                    // map iteration order. On an exact hit match stays null, so every group
                    // argument below comes out null.
                    var entity = mapOpenUrlListeners[url]

                    if (entity == null) {
                        entity = mapOpenUrlListeners.entries.firstOrNull {
                            match = MyHashMap.getRegex(it.key).find(url)
                            match != null
                        }?.value
                    }

                    when (entity) {
                        is String -> {
                            val entity = (entity as String)
                            // In-app redirect: with "/u/%d" registered to "/profile/%d" and URL
                            // "/u/7", group 1 is "7" and runUrlFor reruns with "/profile/7";
                            // missing groups insert "".
                            if (entity.startsWith("/")) {
                                var index = 1

                                result = runUrlFor(
                                    shell,
                                    entity.replace(Regex("%[d|s]")) {
                                        match?.groupValues?.getOrNull(index++) ?: ""
                                    })
                            } else {

                                // An unknown class name throws here; the catch below logs it and
                                // result stays false.
                                val clazz = Class.forName(entity)

                                val constructors = clazz.declaredConstructors
                                // Not Kotlin's synthetic default-arguments constructor: the order of
                                // declaredConstructors differs between VMs.
                                val constructor = constructors.firstOrNull { !it.isSynthetic } ?: constructors[0]

                                // Allows private constructors to be used.
                                constructor.isAccessible = true

                                // Chooses how to build and run the instance from the class type; a
                                // class that is none of View, Runnable or Request is not
                                // instantiated.
                                when {
                                    View::class.java.isAssignableFrom(clazz) -> {

                                        val args = ArrayList<Any?>()
                                        // Argument 0 is the context, then captured groups by
                                        // index; the count is the larger of the group count, which
                                        // includes group 0, and the parameter count. "/user/%d"
                                        // with a (Context, Int) constructor gives [context, 42];
                                        // extra parameters get null.
                                        for (i in 0 until max(
                                            match?.groups?.size ?: 0,
                                            constructor.parameterTypes.size
                                        )) {
                                            when (i) {
                                                0 -> {
                                                    args.add(shell.context)
                                                }

                                                else -> {
                                                    val any = match?.groupValues?.getOrNull(i)
                                                    args.add(any?.let { it.toIntOrNull() ?: it })
                                                }
                                            }
                                        }

                                        val module = constructor.newInstance(*args.toTypedArray())
                                        if (module != null) {

                                            // A dialog is tested before View, so a view that is
                                            // also a dialog is shown rather than added to the
                                            // shell.
                                            when (module) {
                                                is AbstractDialogView -> {
                                                    module.show()

                                                    if (isCachable) {
                                                        (shell.context as? BaseActivity)?.cashes?.put(
                                                            url,
                                                            module
                                                        )
                                                    }

                                                    result = true
                                                }

                                                is View -> {

                                                    shell.addContent(module)

                                                    if (isCachable) {
                                                        (shell.context as? BaseActivity)?.cashes?.put(
                                                            url,
                                                            module
                                                        )
                                                    }

                                                    result = true
                                                }
                                            }
                                        }
                                    }

                                    Runnable::class.java.isAssignableFrom(clazz) -> {
                                        val args = ArrayList<Any?>()
                                        // Starts at group 1 because a Runnable gets no context;
                                        // the count is the larger of captured groups and
                                        // constructor parameters.
                                        for (i in 1 until max(
                                            match?.groups?.size ?: 0,
                                            constructor.parameterTypes.size + 1
                                        )) {
                                            val any = match?.groupValues?.getOrNull(i)
                                            args.add(any?.let { it.toIntOrNull() ?: it })
                                        }


                                        val module = constructor.newInstance(*args.toTypedArray())
                                        if (module != null) {
                                            result = true

                                            when (module) {
                                                is Runnable -> {
                                                    module.run()

                                                    if (isCachable) {
                                                        (shell.context as? BaseActivity)?.cashes?.put(
                                                            url,
                                                            module
                                                        )
                                                    }

                                                    result = true
                                                }
                                            }
                                        }
                                    }

                                    Request::class.java.isAssignableFrom(clazz) -> {
                                        // Request classes are built with the no-argument
                                        // constructor, and the captured groups go to Send instead.
                                        val module = constructor.newInstance()
                                        if (module != null) {
                                            result = true
                                            when (module) {
                                                is Request<*> -> {

                                                    val args = ArrayList<Any?>()
                                                    for (i in 1 until (match?.groups?.size ?: 1)) {
                                                        val any = match?.groupValues?.getOrNull(i)
                                                        args.add(any?.let { it.toIntOrNull() ?: it })
                                                    }

                                                    module.Send(*args.toTypedArray())

                                                    result = true
                                                }
                                            }
                                        }
                                    }
                                }


                            }

                        }

                        is ObjectPlusMethod -> {
                            val o = (entity as (ObjectPlusMethod)).o

                            var method = entity.method

                            if (method == null) {
                                // Takes the first declared method with the name, so overloads are
                                // not told apart; the find is cached on the entity only when it
                                // succeeds.
                                method = o.javaClass.declaredMethods.firstOrNull {
                                    it.name == entity.methodName
                                }
                            }

                            if (method != null) {
                                entity.method = method

                                method.isAccessible = true

                                val args = ArrayList<Any?>()
                                // Argument 0 is the shell, then groups by index, padded with null
                                // up to the method's parameter count.
                                for (i in 0 until max(
                                    match?.groups?.size ?: 0,
                                    method.parameterTypes.size
                                )) {
                                    when (i) {
                                        0 -> {
                                            args.add(shell)
                                        }

                                        else -> {
                                            val any = match?.groupValues?.getOrNull(i)
                                            args.add(any?.let { it.toIntOrNull() ?: it })
                                        }
                                    }
                                }
                                method.invoke(o, *args.toTypedArray())
                                result = true
                            }
                        }

                        is Class<*> -> {
                            val clazz = entity as Class<*>

                            val constructors = clazz.declaredConstructors
                            val constructor = constructors.firstOrNull { !it.isSynthetic } ?: constructors[0]

                            constructor.isAccessible = true


                            val args = ArrayList<Any?>()
                            for (i in 0 until max(
                                match?.groups?.size ?: 0,
                                constructor.parameterTypes.size
                            )) {
                                when (i) {
                                    0 -> {
                                        args.add(shell.context)
                                    }

                                    else -> {
                                        val any = match?.groupValues?.getOrNull(i)
                                        args.add(any?.let { it.toIntOrNull() ?: it })
                                    }
                                }
                            }

                            val module = constructor.newInstance(*args.toTypedArray())
                            (module as? View)?.let { shell.addContent(it) }
                            result = true
                        }

                        is Runnable -> {
                            val args = ArrayList<Any?>()
                            for (i in 1 until (match?.groups?.size ?: 1)) {
                                val any = match?.groupValues?.getOrNull(i)
                                args.add(any?.let { it.toIntOrNull() ?: it })
                            }

                            // runnedArgs is published before run so a registerUrlToView Runnable
                            // can read the groups.
                            runnedArgs = args.toTypedArray()
                            entity.run()
                            result = true
                        }

                        is Request<*> -> {
                            val args = ArrayList<Any?>()
                            for (i in 1 until (match?.groups?.size ?: 1)) {
                                val any = match?.groupValues?.getOrNull(i)
                                args.add(any?.let { it.toIntOrNull() ?: it })
                            }

                            entity.Send(*args.toTypedArray())
                            result = true
                        }
                    }
                }

                if (!result) {
                    // Reached only when every registry lookup above has failed.
                    result = handlers.any { it(shell, url) }
                }

                if (!result) {
                    if (methodsListeners.isNotEmpty()) {


                        // Registers each Url-annotated method under its url and, when non-empty,
                        // url2 and url3; a later registration replaces an earlier one for the same
                        // key.
                        methodsListeners.forEach {
                            it.javaClass.declaredMethods.forEach { method ->
                                val joinUrl = method.getAnnotation(Url::class.java)
                                if (joinUrl != null) {
                                    mapOpenUrlListeners[joinUrl.url] = ObjectPlusMethod(
                                        it,
                                        method.name
                                    )
                                    if (joinUrl.url2.isNotEmpty())
                                        mapOpenUrlListeners[joinUrl.url2] =
                                            ObjectPlusMethod(it, method.name)
                                    if (joinUrl.url3.isNotEmpty())
                                        mapOpenUrlListeners[joinUrl.url3] =
                                            ObjectPlusMethod(it, method.name)
                                }
                            }
                        }

                        // Clearing the list keeps the scan to a single pass, so the repeat it
                        // requests cannot trigger another scan.
                        methodsListeners.clear()
                        repeatOnconcurrencyException = true
                    }
                }

                // Only unhandled in-app paths are logged, and not while a repeat pass is still
                // pending.
                if (!result && !repeatOnconcurrencyException) {
                    if (url.startsWith("/"))
                        Logger.send("ErrorUrl", url, "")
                }


            } catch (t: Throwable) {
                // Every failure is logged; only a ConcurrentModificationException earns another
                // pass, and a result already set to true before the throw is still returned.
                Logger.send("ErrorUrl", t, url)

                if (t is ConcurrentModificationException) {
                    repeatOnconcurrencyException = true
                }

            }
        } while (repeatOnconcurrencyException && !result)

        // Clearing is handed to Delayed.Run with a zero delay rather than done inline.
        Delayed.Run(0) {
            runnedShell = null
        }

        return result
    }

    @Throws(UnsupportedEncodingException::class)
    fun runSocketUrl(data: DataResultDynamic): Boolean {

        val rawUrl = data.getString("", "url")

        var result = false

        runnedMap = null

        val url = if (rawUrl.contains("?")) {
            val spl = rawUrl.splitTokenizer('?')
            val map = HashMap<String, String>()

            rawUrl.replace(spl[0] + "?", "").splitTokenizer('&').forEach { p ->
                val split = p.splitTokenizer('=')
                val value = (p.replace(split[0] + "=", "")).notEmpty() ?: return@forEach

                // A malformed escape returns false before runnedUrl is set, leaving runnedMap as
                // it was before this pair.
                map[split[0]] = try { URLDecoder.decode(value, "UTF-8") } catch (e: IllegalArgumentException) { return false }
            }
            runnedMap = map
            spl[0]
        } else rawUrl


        runnedUrl = url

        try {

            // Every entry is tried by regex, in map iteration order; a listener returning false
            // lets the next matching pattern try, and the first true stops the loop.
            for (entry in mapSocketUrlListeners.entries) {
                val match: MatchResult? = MyHashMap.getRegex(entry.key).find(url)

                if (match != null) {
                    val args = ArrayList<Any?>()
                    for (i in 1 until (match.groups.size)) {
                        val any = match.groupValues.getOrNull(i)
                        args.add(any?.let { it.toIntOrNull() ?: it })
                    }
                    runnedArgs = args.toTypedArray()
                    @Suppress("UNCHECKED_CAST")
                    result = (entry.value as (data: DataResultDynamic) -> Boolean)(data)
                    if (result)
                        break
                }
            }

        } catch (t: Throwable) {
            // A throwing listener is logged and ends the loop, keeping the result of earlier
            // listeners.
            Logger.send("ErrorSocketUrl", t, url)
        }

        // All shared state is cleared here, unlike runUrlFor, which leaves it for the delayed
        // reset.
        runnedUrl = null
        runnedArgs = null
        runnedMap = null

        return result
    }

    /**
     * Returns the registered mask rather than the URL; the exact key is checked first, then each
     * entry's regex, built anew through getRegex instead of MyHashMap's cache.
     */
    fun searchUrlPattern(url: String): String? {
        val url2 = if (url.contains("?")) {
            url.splitTokenizer('?')[0]
        } else
            url

        if (mapOpenUrlListeners.containsKey(url2))
            return url2

        mapOpenUrlListeners.entries.forEach {
            val match = getRegex(it.key).find(url2)
            if (match != null)
                return it.key
        }

        return null
    }

    /**
     * Returns the first UIBaseNavShell found whose id is ShellMain or ShellProfile, or null if
     * none is found.
     */
    fun shellMain(): UIBaseNavShell? {
        return ViewHelper.SearchChildren(UIBaseNavShell::class.java, null)
            .firstOrNull { it.shellId == ShellMain || it.shellId == ShellProfile }
    }

}
