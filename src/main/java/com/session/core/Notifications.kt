/*
 * Receives push payloads and turns them into system notifications or in-app sounds. onPushReceived
 * drops the push unless a token is cached and the profile has a guarantor code. It then builds the
 * url, runs every receive callback, and either calls sendNotification or plays a throttled sound
 * through playSound. Lambdas registered in three lists pick the sound, veto display and react to
 * receipt; they apply only to pushes that arrive after they are added. getChannelData derives the
 * channel id and name from the url's sound, and createNotificationChannels prunes channels using
 * those same values.
 */
package com.session.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.app.PendingIntent
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.session.core.api.RequestProfile
import com.session.core.interfaces.INotificationHelper
import com.session.core.interfaces.getFacebookOpt
import com.session.core.receiver.ReceiverInAppUrl
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.ViewHelper
import com.garraria.AppContext
import com.garraria.AppResources
import com.garraria.ImageUtils as BitmapDrawer
import com.garraria.EventsUtils
import com.garraria.FormHashCalculator
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ImageUrls
import com.garraria.image.ResourceBitmapCache
import com.garraria.io.IO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Notifications : INotificationHelper {
    /**
     * soundId null makes sendNotification fall back to the device's default notification ringtone.
     */
    class DataChannel(val id: String, val name: String, val soundId: Int?)

    /**
     * Consulted in registration order; the first finder returning non-null decides the sound.
     */
    private val listOfUrlSoundFinders = ArrayList<(url: String) -> Int?>()
    /**
     * Read only while the app is in the foreground; a single false from any checker suppresses the
     * system notification.
     */
    private val listOfCheckShowNotify = ArrayList<(url: String) -> Boolean>()
    /**
     * Every callback runs for each accepted push, whether or not a notification is then shown.
     */
    private val listOfOnReceived = ArrayList<(url: String) -> Unit>()

    @JvmField
    var icSmall = R.drawable.sessia
    @JvmField
    var icLarge = R.drawable.notification_ikon

    fun registerDefaultSound(soundId: Int) {
        defaultSound = soundId
    }

    fun registerSoundFinder(finder: (url: String) -> Int?) {
        listOfUrlSoundFinders.add(finder)
    }

    fun registerOnReceived(callback: (url: String) -> Unit) {
        listOfOnReceived.add(callback)
    }

    fun registerCheckShowNotify(checker: (url: String) -> Boolean) {
        listOfCheckShowNotify.add(checker)
    }

    /**
     * The pattern is matched by Urls.isUrlByPattern inside the stored lambda, so the callback
     * fires only for urls that fit it.
     */
    fun registerOnReceived(url: String, callback: (url: String) -> Unit) {
        listOfOnReceived.add { u ->
            val match = Urls.isUrlByPattern(u, url)
            if (match) {
                callback(u)
            }
        }
    }

    /**
     * The callback fires only when Urls.getArgsByUrlAndPattern returns non-null arguments for the
     * url.
     */
    fun registerOnReceivedWithArgs(url: String, callback: (url: String, args: Array<Any?>) -> Unit) {
        listOfOnReceived.add { u ->
            val args = Urls.getArgsByUrlAndPattern(u, url)
            if (args != null) {
                callback(u, args)
            }
        }
    }

    private var defaultSound: Int? = null
    /**
     * The winning finder is invoked twice, once in the search and once for the result. With
     * finders [a returns null, b returns R.raw.x], the result is R.raw.x. With no match, the
     * result is defaultSound, which may still be null.
     */
    fun getUrlSound(url: String): Int? {
        val urlSoundFinder = listOfUrlSoundFinders.firstOrNull {
            it(url) != null
        }

        return if (urlSoundFinder != null) {
            urlSoundFinder(url)
        } else {
            null
        } ?: defaultSound
    }

    /**
     * True means post a system notification. In the background the result is always true. In the
     * foreground it is false when a checker vetoes, or when the main shell reports it can take the
     * url as an in-app update.
     */
    private fun checkUrlNotification(url: String): Boolean {
        if (BaseApp.IsActivityForeground) {
            for (action in listOfCheckShowNotify) {
                val needShow = action(url)
                if (!needShow)
                    return false
            }
            // If no main shell is found in the view tree, canOnReceived becomes false and display
            // is allowed.
            val shell = ViewHelper.SearchChildren(UIBaseNavShell::class.java, null).firstOrNull {
                it.shellId == Urls.ShellMain
            }
            val canOnReceived = shell?.canReceiveUrlUpdate(url) ?: false
            if (canOnReceived) {
                return false
            }
        }
        return true
    }

    /**
     * Millisecond timestamp shared by the pre-O sound throttle in sendNotification and the
     * throttle in playSound.
     */
    private var lastNotification = 0L
    override fun sendNotification(
        title: String?,
        messageBody: String?,
        url: String,
        icon_url: String?,
        image: String?,
    ) {
        // Runs on the main dispatcher in GlobalScope, so it is not tied to any screen lifecycle,
        // and waits for module preloading to finish first.
        GlobalScope.launch(Dispatchers.Main) {
            BaseApp.current.taskPreloadModules.join()

            // "/notifications" is the fallback onPushReceived uses when the push carries no url.
            if (url == "/notifications") {
                Logger.send("ErrorPush", "$title\n$messageBody", null)
            }
            // A failed download or failed clipping leaves this null, and setLargeIcon then uses
            // icLarge.
            val bitmapIcon = if (icon_url != null) {
                withContext(Dispatchers.IO) {
                    val bigButmap = IO.BitmapFromUrl(icon_url)
                    if (bigButmap != null) {
                        getBitmapClippedCircle(bigButmap)
                    } else {
                        null
                    }
                }
            } else null

            val bitmapImage = if (image != null) {
                withContext(Dispatchers.IO) {
                    IO.BitmapFromUrl(ImageUrls.createImageUrl(image, ImageQualitySettings.ONE_TILE_NCA_PRESET))
                }
            } else {
                null
            }

            val intent = Intent(BaseApp.current, ReceiverInAppUrl::class.java)
                .putExtra("url", url)

            // The request code is a hash of title, body and url, so different pushes get separate
            // one-shot PendingIntents that broadcast the url to ReceiverInAppUrl.
            val pendingIntent = PendingIntent.getBroadcast(
                BaseApp.current, FormHashCalculator.Get(title, messageBody, url),
                intent, PendingIntent.FLAG_ONE_SHOT
            )

            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(AppContext.get())

            val builder: NotificationCompat.Builder
            val channelData = getChannelData(url)
            val soundUrl = channelData.soundId?.let {
                Uri.parse("android.resource://${AppContext.get().packageName}/$it")
            } ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val id = channelData.id
            val name = channelData.name
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // Existing channels are read back and re-submitted, and any failure here is
                    // only printed.
                    val notificationChannelList = notificationManager.notificationChannels
                    notificationManager.createNotificationChannels(notificationChannelList)
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }

                // The channel is created only when its id is absent. On O and later, a channel's
                // sound is fixed once it exists, so a changed sound for an existing id has no
                // effect.
                val notificationChannel: NotificationChannel? = notificationManager.getNotificationChannel(id)
                if (null == notificationChannel) {
                    val importance: Int = NotificationManager.IMPORTANCE_HIGH
                    val channel = NotificationChannel(id, name, importance)
                    channel.description = ""
                    channel.setSound(
                        soundUrl,
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build()
                    )
                    channel.lightColor = 0xFFAD56F1.toInt()
                    notificationManager.createNotificationChannel(channel)
                }

                builder = NotificationCompat.Builder(AppContext.get(), id)
            } else {
                // Below O, sound is attached only if more than 2000 ms have passed since
                // lastNotification. For example, with two pushes 1500 ms apart, the second is
                // silent.
                builder = NotificationCompat.Builder(AppContext.get(), getAppName())

                if (System.currentTimeMillis() - lastNotification > 2000L) {
                    lastNotification = System.currentTimeMillis()
                    builder.setSound(soundUrl)
                }
            }

            // A downloaded picture wins; otherwise the message body is shown as expandable text.
            val style = if (bitmapImage != null) {
                NotificationCompat.BigPictureStyle().bigPicture(bitmapImage)
            } else {
                NotificationCompat.BigTextStyle().bigText(messageBody)
            }

            builder
                .setSmallIcon(icSmall)
                .setLargeIcon(bitmapIcon ?: ResourceBitmapCache.get(icLarge))
                .setContentTitle(title ?: getAppName())
                .setContentText(messageBody ?: "")
                .setAutoCancel(true)
                .setColor(AppConst.ColorButton)
                .setDefaults(0)
                .setLights(0xFFAD56F1.toInt(), 1000, 1000)
                .setContentIntent(pendingIntent)
                .setStyle(style)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX)
            }
            // The id is url.hashCode(), so a newer push with the same url replaces the older one,
            // and closeNotification can cancel it by url.
            notificationManager.notify(url.hashCode(), builder.build())
        }
    }

    /**
     * Cancels the notification that sendNotification posted for this url, using the same
     * url.hashCode() id; exceptions are only printed.
     */
    override fun closeNotification(url: String) {
        try {
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(AppContext.get())
            //close notification
            notificationManager.cancel(url.hashCode())
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    internal fun getAppName(): String {
        return AppResources.getStringResourceByName("app_name") ?: "Sessia"
    }

    // URLs using the short notification sound get their own channel
    internal fun getChannelData(url: String): DataChannel {
        val urlSound = getUrlSound(url)
        // When the url's sound is R.raw.notify_short, the id is "#<app name> Message"; otherwise
        // it is "#<app name>". The "#" prefix marks the channels that createNotificationChannels
        // manages.
        val id = if (urlSound != R.raw.notify_short) "#" + getAppName() else "#${getAppName()} Message"
        val name = if (urlSound != R.raw.notify_short) getAppName() else getAppName() + " Message"
        return DataChannel(id, name, urlSound)
    }


    private var mMediaPlayer: MediaPlayer? = null
    private fun playSound(soundId: Int) {
        // Plays only if more than 5000 ms have passed since lastNotification. Because the
        // timestamp is shared, a recent pre-O notification sound also suppresses this one.
        if (System.currentTimeMillis() - lastNotification > 5000L) {
            lastNotification = System.currentTimeMillis()

            // Any player still active is released first, so at most one is held in mMediaPlayer.
            stopSound()
            try {
                val mediaPlayer: MediaPlayer? = MediaPlayer.create(BaseApp.current, soundId)
                // The player releases itself on completion.
                mediaPlayer?.setOnCompletionListener { stopSound() }
                mediaPlayer?.start()
                mMediaPlayer = mediaPlayer
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun stopSound() {
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    /**
     * The channels to keep come from probing "/support" and "/post" through getChannelData, so the
     * registered sound finders decide which pair survives. Any "#" channel whose id and name match
     * neither pair is deleted. Channels without "#" are left alone.
     */
    fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(AppContext.get())
            //delete old notification channels...
            val notificationChannelList = notificationManager.notificationChannels
            val channelSupport = getChannelData("/support")
            val channelPost = getChannelData("/post")

            for (channel in notificationChannelList) {
                val name = channel.name
                val id = channel.id

                if (id.contains("#")) {
                    if (id != channelSupport.id || name != channelSupport.name) {
                        if (id != channelPost.id || name != channelPost.name) {
                            notificationManager.deleteNotificationChannel(id)
                        }
                    }
                }
            }
        }
    }

    private fun getBitmapClippedCircle(bitmap: Bitmap): Bitmap? {
        val bmpReturn: Bitmap?

        try {
            // The size comes from the platform large-icon width. For example, 64 px gives a circle
            // centred at 32,32 with radius 32.
            val bitmapSize = BaseApp.current.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
            bmpReturn = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmpReturn)
            val path = Path()
            path.addCircle(bitmapSize / 2.0f, bitmapSize / 2.0f, bitmapSize / 2.0f, Path.Direction.CCW)
            canvas.clipPath(path)

            // Paints.Rect is a shared object that is mutated here, not a fresh one.
            val rect = Paints.Rect
            rect.set(0, 0, bitmapSize, bitmapSize)
            BitmapDrawer.DrawImage(canvas, bitmap, rect, true)
        } catch (ex: Throwable) {
            // Any failure returns null, so the caller falls back to the resource icon.
            return null
        }
        return bmpReturn
    }

    /**
     * Entry point for an incoming push; gcmNotificationIn is used as the icon url and
     * gcmNotificationOut as the big picture.
     */
    fun onPushReceived(
        gcmNotificationUrl: String?,
        gcmNotificationType: String?,
        gcmNotificationTitle: String?,
        gcmNotificationMessage: String?,
        gcmNotificationIn: String?,
        gcmNotificationOut: String?,
    ) {
        try {
            // Without a cached token or a guarantor code, the push is dropped with no callbacks,
            // notification or event.
            if (Core.token.hasCache()
                && RequestProfile.cacheData?.guarantor_code != null
            ) {

                if (!gcmNotificationUrl.isNullOrBlank()) {
                    getFacebookOpt()?.logPushUrl(gcmNotificationUrl)
                }

                var url = gcmNotificationUrl ?: "/notifications"

                if (gcmNotificationType == "15" && gcmNotificationMessage != null) {
                    // Type "15" with a message rewrites the url. For example, with a null title
                    // and message "hi", the url becomes "/private|<app name>|hi".
                    url = "/private|${gcmNotificationTitle ?: getAppName()}|$gcmNotificationMessage"
                }

                // Evaluated before the callbacks run, so callbacks cannot change this push's
                // display decision.
                val frontShowNotify = checkUrlNotification(url)
                for (action in listOfOnReceived) {
                    action(url)
                }
                // Without a message, nothing is shown or played, but the callbacks and the
                // eventPushUrl event still fire.
                if (gcmNotificationMessage != null) {
                    if (frontShowNotify) {
                        sendNotification(gcmNotificationTitle, gcmNotificationMessage, url, gcmNotificationIn, gcmNotificationOut)
                    } else {
                        val sound = getUrlSound(url)
                        if (sound != null) {
                            playSound(sound)
                        }
                    }
                }
                EventsUtils.Event(Events.eventPushUrl, url)
            }
        } catch (ex: Throwable) {
            // Only exceptions thrown synchronously are caught here; failures inside
            // sendNotification's coroutine happen after this returns.
            Logger.send(ex)
        }
    }
}
