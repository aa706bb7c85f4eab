/*
 * Sets up the application process. onCreate records the start time, registers the subclass's
 * application helper and installs lifecycle callbacks; these keep a current-activity reference and
 * an activity stack, and pass each event to the added components. The rest of startup is posted to
 * the main looper. It chains a crash reporter in front of the previous handler and runs thread
 * transactions as coroutines on matching dispatchers. On IO it waits for the module and cache
 * preload jobs, then wires URL rewriting, response providers, debug hooks and a delayed file
 * cleanup. setLanguage picks and applies the app locale, and onLowMemory clears caches.
 */
package com.session.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View


import com.session.core.api.RequestLanguages
import com.session.core.api.RequestLocales
import com.session.core.api.RequestProfile
import com.session.core.api.RequestTags
import com.session.core.api.RequestUtil
import com.session.core.components.IComponentApp
import com.session.core.data.DataResultProfile
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.BaseMyPool
import com.session.core.extensions.log
import com.session.core.extensions.str
import com.session.core.interfaces.IApplicationHelper
import com.session.core.interfaces.IFabricHelper
import com.session.core.interfaces.getParseHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.INavShell
import com.session.core.ui.shell.nav.INavShellRootManager
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.AuthHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.InvokeHelper
import com.session.core.utils.InvokedOperation
import com.session.core.utils.LocaleUtils
import com.session.core.utils.LoggerCore
import com.session.core.utils.PaintsSessia
import com.session.core.utils.RequestAppTranslation
import com.session.core.utils.ResourceHelper
import com.session.core.utils.ResponceUtil
import com.session.core.utils.ShellHelper
import com.session.core.utils.StringResourceProvider
import com.session.core.utils.Tags
import com.session.core.utils.ViewHelper
import com.session.core.utils.socket.SocketHelper
import com.garraria.AbstractActivity
import com.garraria.AppContext
import com.garraria.AppResources as AppEnvironment
import com.garraria.DeviceInfo as AppInfo
import com.garraria.CallbackRouter
import com.garraria.CharsStyler
import com.garraria.DeviceInfo as DeviceIdentity
import com.garraria.Dimens
import com.garraria.Display as DisplayOptions
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.ThreadTransanction
import com.garraria.debug.ObjectPrinter
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmapCache
import com.garraria.io.IO
import com.garraria.modules.Helpers
import com.garraria.modules.Modules
import com.session.core.components.ICoreModuleLoader
import com.garraria.recycle.UIArrayRecycle
import com.garraria.setting.SettingHelper
import com.garraria.setting.SettingHelper.Storage
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import com.garraria.updater.ResponseProviders

import ru.photoscalable.ColorButton

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Subclasses supply the nav shell root manager and the application helper. The helper is
 * registered in onCreate before any preload job looks it up. The class is its own CoroutineScope
 * on the main dispatcher.
 */
@SuppressLint("Registered")
abstract class BaseApp: Application(), CoroutineScope {
	/**
	 * Set from the wall clock as the first step of onCreate.
	 */
	@JvmField
	var startAppTime = 0L
	/**
	 * Filled from the manifest meta-data key "domain" during module preload. It stays null if the
	 * key is absent or its value is not a string.
	 */
	@JvmField
	var domain: String?=null
	@JvmField
	var domain2: String?=null
	/**
	 * Read from meta-data as a boolean or as a string such as "true"; any other value leaves it
	 * false.
	 */
	@JvmField
	var debugable = false

	/**
	 * Language last applied by setLanguage; a later call that picks the same value returns before
	 * touching the configuration.
	 */
	private var lastLang: String?=null
	/**
	 * Captured from Locale.getDefault before setLanguage changes the default locale, so later
	 * calls still compare against the device language.
	 */
	var systemLanguage: Locale?=null
	/**
	 * Scratch result of the locale search in setLanguage, reset to null before each search.
	 */
	private var searchLoc: String?=null

	/**
	 * Created in onCreate with an internal cache; reading it earlier, including from
	 * taskPreloadCache, throws because it is lateinit.
	 */
	lateinit var storageLastLang: Storage<String>

	/**
	 * Each entry receives every activity lifecycle event, in the order the entries were added.
	 */
	private lateinit var components: ArrayList<IComponentApp>
	private var currentHandler: Thread.UncaughtExceptionHandler?=null
	/**
	 * Maps each thread pool to one coroutine dispatcher. It is seeded in onCreate so the HTTP pool
	 * maps to Dispatchers.IO; getPool wraps any other pool on first use.
	 */
	private lateinit var mapExecutors: HashMap<ThreadPoolExecutor, CoroutineDispatcher>

	/**
	 * Starts on first access. Translation loading and a batch of settings reads run in parallel on
	 * IO, which warms their caches. The string provider is installed meanwhile. The job ends when
	 * both children end, and the tunnel cache is preloaded only when a token is stored.
	 */
	private val taskPreloadCache by lazy {
		GlobalScope.launch(Dispatchers.IO) {
			val taskTranslations = launch(Dispatchers.IO) {
				RequestAppTranslation.getCacheData()
			}
			val taskCaches = launch(Dispatchers.IO) {
				// The migration check runs before the stored values below are read.
				Core.checkMigration()
				val token = Core.Token.get()
				Core.RefreshToken.get()
				storageLastLang.get()
				Core.WaitCode.get()
				Core.SuperDeveloper.get()
				Core.Developer.get()
				Core.TestDomain.get()
				if(token != null)
					AuthHelper.preloadTunnelsCache()
			}
			AppEnvironment.stringProvider = StringResourceProvider
			taskTranslations.join()
			taskCaches.join()
		}
	}

	/**
	 * Starts on first access and requires the application helper registered in onCreate, otherwise
	 * the !! throws. Manifest modules must be registered before Modules.initAll. The invoke class
	 * and callback route are set before the overridable hook runs.
	 */
	val taskPreloadModules by lazy {
		GlobalScope.launch(Dispatchers.IO) {
			checkModulesInMeta()
			Modules.initAll()
			InvokeHelper.createClass(Helpers.get(IApplicationHelper::class.java)!!.getMainActivity())
			CallbackRouter.onInvoke = InvokeHelper::Run
			onAsyncPreloadAfterModules()
		}
	}

	/**
	 * A single job that ends once both preloads end; accessing it starts either one that has not
	 * started yet.
	 */
	val taskPreloadModulesAndCache by lazy {
		GlobalScope.launch(Dispatchers.IO) {
			taskPreloadModules.join()
			taskPreloadCache.join()
		}
	}

	/**
	 * Reads manifest meta-data. The keys "domain", "domain2" and "debugable" set fields. A key
	 * starting with a slash, such as "/chat", is registered as a URL pattern with its string
	 * value. Any other key whose value is exactly "SessiaModule" is registered as a module.
	 * Non-string values are skipped. With no meta-data at all, metaData is null, and the exception
	 * is caught and printed, so nothing is registered.
	 */
	private fun checkModulesInMeta() {
		try {
			val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
			for (key in metaData.keySet()) {
				when (key) {
					"domain" -> {
						domain = try { metaData.get(key) as? String } catch (e: Throwable) { null }
						continue
					}
					"domain2" -> {
						domain2 = try { metaData.get(key) as? String } catch (e: Throwable) { null }
						continue
					}
					"debugable" -> {
						debugable = try {
							metaData.get(key) as? Boolean ?: (metaData.get(key) as? String)?.toBoolean()
						} catch (e: Throwable) { null } ?: false
						// Re-evaluated right after the flag changes so the logging state follows
						// the manifest value.
						Core.checkLoggingState()
						continue
					}
				}

				val data = try { metaData.get(key) as? String } catch (e: Throwable) { null } ?: continue
				if (key.startsWith("/"))
					Urls.registerUrl(key, data)
				else {
					try { metaData.get(key) as? String } catch (e: Throwable) { null }?.let {
						when (it) {
							"SessiaModule" -> {
								Modules.register(key)
							}
						}
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Synchronized because transactions can request dispatchers from several threads; this keeps
	 * one dispatcher per executor.
	 */
	@Synchronized
	private fun getPool(tPool: ThreadPoolExecutor): CoroutineDispatcher {
		var pool = mapExecutors[tPool]
		if (pool == null) {
			pool = BaseMyPool(tPool)
			mapExecutors[tPool] = pool
		}
		return pool
	}

	/**
	 * Dispatcher wrapping the general transaction pool, created on first use and reused
	 * afterwards.
	 */
	val mainPool: CoroutineDispatcher
		get() = getPool(ThreadTransanction.threadPool())


	/**
	 * Runs once, posted from onCreate, so it executes on the main thread after onCreate has
	 * returned.
	 */
	@SuppressLint("DefaultLocale")
	private fun otherOnCreateTasks() {
		// crashing
		currentHandler = Thread.getDefaultUncaughtExceptionHandler()
		// The previous default handler is kept and called last, so normal crash handling still
		// follows the report. If building the report throws, only that error's message is sent and
		// the previous handler is still called.
		Thread.setDefaultUncaughtExceptionHandler { thread, e ->
			try {
				// The report holds the exception text, any crash info returned through
				// InvokeHelper, and at most 30 stack frames, each on its own line.
				val sb = StringBuilder()
				try {
					sb.append(e.toString())
				} catch (e: Throwable) {
					e.printStackTrace()
				}
				sb.append("\n")
				val infoData = InvokeHelper.Run(e, InvokeHelper.ApplicationCrash) as? String
				if (infoData != null) {
					sb.append(infoData).append("\n")
				}
				val st = e.stackTrace.take(30)
				for (elem in st) {
					try {
						sb.append(elem.toString())
					} catch (e: Throwable) {
						e.printStackTrace()
					}
					sb.append("\n")
				}
				// The returned crash id is handed to the IFabricHelper only if one is registered.
				val crashId = getParseHelper().sendCrashReport("crash", sb.toString())
				Helpers.get(IFabricHelper::class.java)?.setCrashInfo(crashId)
			} catch (xx: Throwable) {
				getParseHelper().sendCrashReport("crash",xx.message ?: "")
			} finally {
				currentHandler?.uncaughtException(thread, e)
			}
		}

		// Executors and Threads
		if (Build.VERSION.SDK_INT < 21) {
			// Below API 21 reflection is used to make AsyncTask's default executor serial; a
			// failure is only logged.
			try {
				val setDefaultExecutor = AsyncTask::class.java.getMethod("setDefaultExecutor", Executor::class.java)
				setDefaultExecutor.invoke(null, AsyncTask.SERIAL_EXECUTOR)
			} catch (e: Throwable) {
				Logger.send("ErrorDefaultExecutor", e)
			}
		}

		System.setProperty("http.keepAlive", "true")
		// Runs thread transactions as coroutines on the dispatcher matching their pool
		ThreadTransanction.customExecute = { tag, tPool, h ->
			val pool = getPool(tPool)
			val time = System.currentTimeMillis()
			if(ThreadTransanction.Logging.hasLogging()) log("coroutine start $tag")
			try {
				// Launched on Main so h.result is delivered on the main thread, while h.run
				// executes on the pool's dispatcher.
				this@BaseApp.launch(Dispatchers.Main) {
					try {
						// An exception inside run is logged and turned into null.
						val r = withContext(pool) {
							try {
								h.run().apply {
									if(ThreadTransanction.Logging.hasLogging()) log("coroutine stop (${(System.currentTimeMillis() - time).toDouble() / 1000}s): $tag")
								}
							} catch (e: Throwable) {
								if(ThreadTransanction.Logging.hasLogging()) ThreadTransanction.Logging.log("Thread stop with status 'Cancel': $tag $e")
								Logger.send(e)
								null
							}
						}

						try {
							// Null means CANCEL, so a run that returns null without failing is
							// also reported as CANCEL.
							h.result(if(r == null) ThreadTransanction.ThreadStatus.CANCEL else ThreadTransanction.ThreadStatus.OK, r)
						} catch (e: Throwable) {
							Logger.send(e)
						}
					} catch (e: Throwable) {
						Logger.send("ErrorCoroutine", e)
					}
				}
			}catch (e: Throwable) {
				Logger.send("ErrorCoroutine", e)
			}
		}

		// Deferred setup runs on IO only after both preload jobs have finished.
		this.launch(Dispatchers.IO) {

			taskPreloadModulesAndCache.join()


			// Relative paths get the release domain. "/news/1" becomes ReleaseDomain + "/news/1"
			// and "news/1" becomes ReleaseDomain + "/news/1". Values starting with "http",
			// "/storage", "file:" or "content:" pass unchanged. In test mode a fixed backend host
			// is then replaced with the release domain.
			IO.UrlReplacer = { it ->
				var finalUrl = if (!it.startsWith("http") && !it.startsWith("/storage") && !it.startsWith("file:") && !it.startsWith("content:")) {
					if (it.startsWith("/"))
						"${CoreConst.ReleaseDomain}$it"
					else
						"${CoreConst.ReleaseDomain}/$it"
				}
				else it
				val testMode = Core.TestDomain.get()
				if(testMode)
					finalUrl = finalUrl.replace("http://api.backend.example", CoreConst.ReleaseDomain)
				finalUrl
			}

			Request.LastCurlFinder = {
				RequestUtil.lastCurl
			}

			ColorButton.Color = AppConst.ColorButton



			// Installs the user-agent builder before later requests need it.
			generateUserAgent()

			ListVisualizer.setupSimpleText = {
				PaintsSessia.SetBlack(it, 14)
			}


			// These reads warm caches; setLanguage later uses the RequestProfile cache when it has
			// one.
			RequestProfile.getCacheData()

			RequestTags.getCacheData()

			Tags.storage.get()

			Logger.sendToLogHistory = { file, tag, data -> LoggerCore.send(file, tag, data) }


			Helpers.get(IFabricHelper::class.java)?.initFabric()


			// Only when the developer flag is set, a long click shows a dialog with a printed dump
			// of the item's data and a button to share it.
			UIArrayRecycle.globalItemLongClickDebug = { view, type, data ->
				if (Core.Developer.get()) {
					val string = ObjectPrinter.getString(data)
					DialogMessage.show(view.context, "Detail", "", false, "OK", View.OnClickListener { }, "post_share".str.uppercase()) {
						CoreStarter.Share(view.context, "", string)
					}.addScrollableString(CharsStyler.simple(string, 11, Color.BLACK), Dimens.d300)
						.deleteImageBlock()
				}
			}

			// Returns an error only when the data is a ResponceData whose isHttpOk is false; any
			// other data gives null.
			ResponseProviders.setResponseProvider {
				if ((it?.data as? ResponceData)?.isHttpOk() == false) ResponceUtil.GetError(it) else null
			}

			// Gives the raw response code, or null when the data is not a ResponceData.
			ResponseProviders.setResponseProviderCode {
				(it?.data as? ResponceData)?.let { res ->
					res.code_raw
				}
			}

			// The overridable hook runs after every setup step above.
			onAsyncPreloadSecond()

			// Runs 3000 ms later on the HTTP executor, off the startup path.
			Delayed.Run(3000) {
				ThreadHelper.executeHttp {
					// Delete cached post files older than a day
					try {
						val time = System.currentTimeMillis()
						// 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
						val maxAge = 1000L * 60 * 60 * 24
						// listFiles returns null if the folder is missing, and the safe call then
						// skips deletion.
						IO.FileFromStore("PostSrc").listFiles { f -> f != null && time - f.lastModified() > maxAge }?.forEach { f ->
							f.delete()
						}
					} catch (e: Throwable) {
						Logger.send("ErrorFileClean", e)
					}
				}
			}
		}


	}



	/**
	 * Runs on an IO thread inside the module preload. An override that calls super keeps these
	 * registrations.
	 */
	open fun onAsyncPreloadAfterModules() {
		// Регистрируем хелпер оболочки
		Helpers.register("com.session.core.interfaces.IShellHelper", ShellHelper)


		// Зарегистрировать базовый класс для обработки URL
		Urls.registerUrl("/private|%s|%s", "com.session.core.runnable.RunnablePrivate")


		// для обработки данного урла
		Urls.registerUrlRunnable("/") {
			// Both "/" and "/app" ask the running shell to go back; nothing happens if no shell is
			// running.
			Urls.runnedShell?.requestBack(true)
		}

		Urls.registerUrlRunnable("/app") {
			Urls.runnedShell?.requestBack(true)
		}



		// Notifications
		// Включаем систему нотификаций
		Notifications.createNotificationChannels()


		// Тут описываем для наших урл ту или же иную музыку на оповещение
		Notifications.registerSoundFinder {
			if (it.startsWith("/private")) {
				R.raw.notify_short
			} else null
		}

		// Проверяем в зависимости от того, какой контент находится на экране
		// стоит ли показывать нотифи с конкретным урлом или же нет
		Notifications.registerCheckShowNotify {
			// Also when no nav shell is found, "/private" URLs return false.
			if (it.startsWith("/private")) {
				val screen: INavShell? = ViewHelper.SearchChild(UIBaseNavShell::class.java)
				screen?.run(it)
				false
			} else true
		}

		Notifications.registerDefaultSound(R.raw.notify2)
	}



	/**
	 * Runs on IO at the end of the deferred setup. Low-aspect screens get the smaller profile
	 * frame and image sizes.
	 */
	open fun onAsyncPreloadSecond(){
		AppConst.isLowAspect = DisplayOptions.AlwaysLowAspect || (AppEnvironment.h / AppEnvironment.w < 1.6)

		AppConst.HeightProfileImageFrame = if(AppConst.isLowAspect) Dimens.d160 else Dimens.d190
		AppConst.SizeProfileImage = if(AppConst.isLowAspect) Dimens.d110 else Dimens.d130


		ResourceHelper.checkBitmap("baba_lucky_png")


		// Each listener returns true after starting the update check.
		Urls.registerSocketUrlListener("/update/apptranslations") {
			// Функция - обновляет переводы
			StringResourceProvider.checkUpdates()
			true
		}

		Urls.registerSocketUrlListener("/update/appresources") {
			// Обновляет ресурсы
			ResourceHelper.checkUpdates()
			true
		}
	}



	/**
	 * No Job is part of this context, so coroutines launched from the application are not children
	 * of a shared job and are not cancelled together.
	 */
	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Main


	/**
	 * Field setup and helper registration happen before super.onCreate and before callbacks are
	 * registered, so the callbacks and preload jobs find them ready.
	 */
	@SuppressLint("DefaultLocale")
	override fun onCreate() {
		startAppTime = System.currentTimeMillis()
		AppContext.set(this)

		components = ArrayList()
		mapExecutors = hashMapOf(ThreadTransanction.threadPool_http() to Dispatchers.IO)

		storageLastLang = Storage<String>(EventsUtils.Id("App_StorageLastLang")).apply {
			setCacheType(SettingHelper.CacheType.Internal)
		}

		// регистрируем
		Helpers.register("com.session.core.interfaces.IApplicationHelper", createApplicationHelper())

		super.onCreate()
		registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

			override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
				// Created, started and resumed all set the current activity, so the most recent of
				// these events wins.
				currentActivityRef.set(activity)
				activityStack.add(activity)
				for (app in components) {
					app.onCreateActivity(activity)
				}
			}

			override fun onActivityDestroyed(activity: Activity) {
				// Clears the reference only if it still points at this activity, so destroying an
				// older activity leaves a newer one in place.
				currentActivityRef.compareAndSet(activity, null)
				activityStack.remove(activity)

				for (app in components) {
					app.onDestroyActivity(activity)
				}
			}

			override fun onActivityPaused(activity: Activity) {
				for (app in components) {
					app.onPauseActivity(activity)
				}
			}

			override fun onActivityResumed(activity: Activity) {
				currentActivityRef.set(activity)
				for (app in components) {
					app.onResumeActivity(activity)
				}
			}

			override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

			}

			override fun onActivityStarted(activity: Activity) {
				currentActivityRef.set(activity)

				for (app in components) {
					app.onStartActivity(activity)
				}
			}

			override fun onActivityStopped(activity: Activity) {

				for (app in components) {
					app.onStopActivity(activity)
				}
			}

		})
		// Posting defers the remaining startup until onCreate returns and the main looper runs.
		Handler().post { otherOnCreateTasks() }
	}

	/**
	 * Binds the component to events, then adds it. Calls before onCreate hit an uninitialized
	 * list, and only events after adding reach the component.
	 */
	fun addComponent(component: IComponentApp) {
		EventsUtils.Bind(component)
		components.add(component)
	}

	abstract fun createNavShellRootManager(): INavShellRootManager

	abstract fun createApplicationHelper(): IApplicationHelper



	/**
	 * Each step runs in order inside one try, so an exception skips the remaining steps, including
	 * the event and gc.
	 */
	override fun onLowMemory() {
		super.onLowMemory()
		try {
			ResourceBitmapCache.Clean()
			ImageLoader.cleanMemCache()
			// Storages marked NoStoring keep their memory cache.
			Storage.StorageHashMap.forEach {
				val storage = it.value
				// Storages flagged NoStoring keep their memory cache.
				if(!storage.NoStoring) storage.clearMemoryCache()
			}
			SocketHelper.clear()
			Modules.all.forEach { (it as? ICoreModuleLoader)?.onLowMemory() }
			operationOnLowMemory?.run(this)

			EventOnLowMemory.sendEvent()
			System.gc()
		}catch (e: Exception) {
			Logger.send("ErrorTrimMemory", e)
		}
	}


	/**
	 * Clears the saved language, then chooses and applies one again.
	 */
	fun resetLanguage() {
		storageLastLang.clear()
		setLanguage()
	}

	/**
	 * Uses the given profile or the cached one; otherwise a cached locale or language entry
	 * matching the device language; otherwise "ru" for Russian devices and "en" for all others.
	 * Any exception falls back to English.
	 */
	@JvmOverloads
	@SuppressLint("DefaultLocale")
	fun setLanguage(data: DataResultProfile? = null) {
		try {
			var lg = (data ?: RequestProfile.takeIf { it.hasCache() }?.getCacheData())?.language?.android_translation_name


			// 1. If not language
			// try from request Locales
			if(lg == null) {
				if(systemLanguage == null) systemLanguage = Locale.getDefault()

				if (RequestLocales.hasCache()) {
					searchLoc = null

					(RequestLocales.getCacheData() as DataResultDynamic).itterate("items") { item, helper ->
						try {
							val lcStr = item.getString("","locale")
							val lc = LocaleUtils.Get(lcStr)
							// Languages are compared case-insensitively; setBreak stops at the
							// first match.
							if(systemLanguage!!.language.equals(lc.language, true)) {
								searchLoc = lcStr
								helper.setBreak()
							}
						} catch (e: Exception) { e.printStackTrace() }
						true
					}

					if(searchLoc != null)
						lg = searchLoc
				}
			}




			// 2. If not language
			// try from request Languages
			if(lg == null) {
				if(systemLanguage == null) systemLanguage = Locale.getDefault()

				if (RequestLanguages.hasCache()) {
					searchLoc = null

					(RequestLanguages.getCacheData() as DataResultDynamic).itterate("items") { item, helper ->
						try {
							val lcStr = item.getString("","android_translation_name")
							val lc = LocaleUtils.Get(lcStr)
							if(systemLanguage!!.language.equals(lc.language, true)) {
								searchLoc = lcStr
								helper.setBreak()
							}
						} catch (e: Exception) { e.printStackTrace() }
						true
					}

					if(searchLoc != null)
						lg = searchLoc
				}
			}



			// 3. If not language - fall back to the system language
			if(lg == null) {
				if(systemLanguage == null) systemLanguage = Locale.getDefault()

				// A device language of "ru" keeps "ru", while "de" or any other gives "en".
				lg = try {
					when(systemLanguage!!.language) {
						"ru" -> "ru"
						else -> "en"
					}
				} catch (e: Exception) {
					"en"
				}
			}


			/// Saving last Language
			if(storageLastLang.get() != lg)
				// Saved only when it differs, and before the early return below, so storage stays
				// current even when nothing is reapplied.
				storageLastLang.save(lg)


			// Skips the configuration update when the chosen language is already applied.
			if(lastLang != null && lastLang == lg) return
			lastLang = lg

			val locale = LocaleUtils.Get(lg)
			Locale.setDefault(locale)

			val resources = baseContext.resources
			val configuration = resources.configuration
			configuration.locale = locale
			baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
		} catch (e: Exception) {
			// On any failure the English locale is applied instead.
			Logger.send("ErrorSetLang", e)
			try {
				val locale = LocaleUtils.Get("en")
				Locale.setDefault(locale)
				val configuration = baseContext.resources.configuration
				configuration.locale = locale
				baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
			} catch (xxx: Exception) {
				xxx.printStackTrace()
			}
		}
	}

	/**
	 * Logs available memory in whole megabytes, for example 524,288,000 bytes / 1024 / 1024 =
	 * 500mb.
	 */
	protected fun sendMemomyInfo(prefix: String) {
		try {
			val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
			val memoryInfo = ActivityManager.MemoryInfo()
			manager.getMemoryInfo(memoryInfo)
			Logger.send("ErrorTrimMemory", "$prefix ${(memoryInfo.availMem / 1024 / 1024)}mb", "")
		} catch (t: Throwable) {
			t.printStackTrace()
		}
	}

	companion object {
		@JvmStatic
		var operationOnLowMemory: InvokedOperation?=null
		private val EventOnLowMemory = EventsUtils.Id("EventOnLowMemory")


		/**
		 * The cast throws if AppContext holds something that is not a BaseApp.
		 */
		@JvmStatic
		val current: BaseApp
			get() = AppContext.get() as BaseApp



		private var currentActivityReference = AtomicReference<Activity>()

		@JvmStatic
		val currentActivity: Activity?
			get() = currentActivityRef.get()

		/** The call form of currentActivity. */
		@JvmName("currentActivityFun")
		fun getCurrentActivity(): Activity? = currentActivity

		/**
		 * Reads and replacements both go to the shared currentActivityReference.
		 */
		internal var currentActivityRef: AtomicReference<Activity>
			get() = currentActivityReference
			set(value) { currentActivityReference = value }

		/**
		 * True only when the current activity is an AbstractActivity and reports itself started.
		 */
		@JvmStatic
		val IsActivityForeground: Boolean
			get() {
				val activity = currentActivity
				if (activity is AbstractActivity) {
					return activity.isStarted
				}else{
					return false
				}
			}


		/**
		 * Activities in creation order, kept by the lifecycle callbacks; destroyed ones are
		 * removed.
		 */
		private val ActivityStack = ArrayList<Activity>()

		@JvmStatic
		val activityStack: ArrayList<Activity>
			get() = ActivityStack


		/**
		 * These run on the application scope, on the main dispatcher unless another context is
		 * passed.
		 */
		fun launch(context: CoroutineContext = current.coroutineContext, block: suspend CoroutineScope.() -> Unit): Job = current.launch(context, block = block)
		fun <T> async(context: CoroutineContext = current.coroutineContext, start: CoroutineStart = CoroutineStart.DEFAULT, block: suspend CoroutineScope.() -> T): Deferred<T> = current.async(context, start, block)




		/**
		 * Finds the UINavShell in the current activity, then the BaseScreen inside it; null if
		 * either is missing.
		 */
		@JvmStatic
		val currentScreen: BaseScreen?
			get() {
				val base = ViewHelper.SearchInCurrentActivity(UINavShell::class.java)
				return if(base == null) null else ViewHelper.SearchChild(BaseScreen::class.java, base)
			}


		val eventOnLowMemory: Int
			get() = BaseApp.EventOnLowMemory

		/**
		 * Builds "package/versionName/versionCode (android; release; device) id" on request; any
		 * exception makes the agent null.
		 */
		fun generateUserAgent() {
			AppInfo.setUserAgentMethod {
				try {
					String.format("%s/%s/%d (%s; %s; %s) %s", AppInfo.getPackageName(), AppInfo.getAppVersionName(), AppInfo.getAppVersionCode(), "android", Build.VERSION.RELEASE, AppInfo.getDeviceName(), DeviceIdentity.ID())
				} catch (e: Throwable) {
					null
				}
			}
		}

	}


}
