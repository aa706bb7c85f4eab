/*
 * A video view that creates an ExoPlayer for its DataVideoPlayer, plays it only while more than
 * half of it is on screen, and hands the player off for delayed release when it is no longer
 * needed. Data changes, window attach and detach, and activity resume and pause all go through
 * setState. setState hashes the attached flag, the resumed flag and the data hash, and it builds
 * or tears down a player only when that hash changes. Lazy player creation is spaced out across
 * all instances through the shared nextInitTimestamp. Stopped players are queued in listOfRelease
 * and released one at a time by serviceRelease.
 */
package com.session.exoplayer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.click
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.invisible
import com.session.core.extensions.removeFirstOrNull
import com.session.core.extensions.sendReferal
import com.session.core.extensions.visible
import com.session.core.interfaces.BaseUIVideoPlayer
import com.session.core.interfaces.DataVideoPlayer
import com.session.core.interfaces.ItemAttachLocation
import com.session.core.interfaces.VideoQuality
import com.session.core.runUrl
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.Delayed
import com.session.core.utils.ViewHelper
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.searchDynamicHeaderManager
import com.garraria.AbstractActivity
import com.garraria.AdvancedLogging as AppConfig
import com.garraria.DeviceInfo
import com.garraria.FormHashCalculator
import com.garraria.RepeatingService
import com.garraria.ThreadTransanction
import com.garraria.image.ImageQualitySettings
import com.garraria.image.ImageUrls as ImageUrlBuilder
import com.garraria.shorts.LPR

/**
 * Its height can come from customAspect, and the texture view is centered inside it in onLayout.
 */
class UIVideoPlayerLazy(context: Context) : BaseUIVideoPlayer(context) {

    /**
     * Internal so that the source listeners can compare its current player with the one they were
     * built for. A null player means no playback is set up.
     */
    @SuppressLint("InflateParams")
    internal val mPlayerView = PlayerTextureView(context)

    /**
     * Added after mPlayerView, so it is drawn over it. cleanPlayer makes it visible again whenever
     * the player goes away.
     */
    private val uiPreview: UIVideoPreview = UIVideoPreview(context)

    /**
     * Its hashCode feeds the state hash in setState, so an equal data object does not rebuild the
     * player.
     */
    private var dataVideo: DataVideoPlayer? = null

    /**
     * Set only in the window attach and detach callbacks. It is part of the state hash and gates
     * the visibility-based play check.
     */
    private var isAttached = false

    /**
     * The last combined state hash seen by setState. Delayed callbacks compare against it to tell
     * whether the state changed while they waited.
     */
    private var lastHash: Int? = null

    /**
     * The hash of the data the current player was built for. It is cleared on teardown so that the
     * same data can build a player again later.
     */
    private var lastDataHash: Int? = null

    private var lastAsyncOperationHash: Int? = null

    /**
     * The nearest BaseScreen ancestor, found on attach. Its visible rect bounds the on-screen
     * check, with rootView as the fallback.
     */
    private var screen: BaseScreen? = null

    /**
     * Its calcBottom pushes the usable top edge down, so any part of the view under the header
     * does not count as visible.
     */
    private var dynamicHeaderManager: DynamicHeaderManager? = null

    init {
        // The player view is added first and the preview second, so the preview draws on top.
        this.addView(mPlayerView, LPR.create().get())
        this.addView(getUiPreview(), LPR.create().get())

        // On tap, the current position is saved into mapPositions before CoreStarter.Video is
        // started with the url. callbackOpenBeforePlayer runs 300 ms later, and only if a nav
        // shell is found.
        click {
            dataVideo?.let { dataVideo ->
                updateStartPosition()
                val nav = searchNavShell()
                val run = dataVideo.callbackOpenBeforePlayer
                if (nav != null && run != null) {
                    postDelayed({
                        run(nav)
                    }, 300)
                }
                CoreStarter.Video(context, dataVideo.url)
            }
        }

    }


    /**
     * Registered on attach and removed on detach. Only resume and pause react, because the
     * activity's resumed state is part of the state hash.
     */
    private val activityHandler = object : AbstractActivity.ActivityHandler {
        override fun onStart() {
        }

        override fun onResume() {
            setState("onResume")
        }

        override fun onPause() {
            setState("onPause")
        }

        override fun onStop() {
        }

        override fun onDestroy() {
        }

        override fun isBlockBack(): Boolean {
            return false
        }

    }


    private val playerListener = PlayerListener(this)

    /**
     * The player is detached from the view before it is stopped and queued, so listeners that
     * compare mPlayerView.player already treat it as gone. With no player, only the preview is
     * reset.
     */
    private fun cleanPlayer() {
        mPlayerView.player?.let { player ->
            mPlayerView.player = null
            player.removeListener(playerListener)

            releasePlease(player)

            activePlayers--
            if (AppConfig.HLSVideo)
                ThreadTransanction.logger.log(tagName, "${viewId} activePlayers -- $activePlayers")
        }
        getUiPreview().clearAnimation()
        getUiPreview().visibility = View.VISIBLE
    }

    /**
     * Runs repeatedly once started. A ready player plays when more than half of the view's
     * measured area is visible and pauses otherwise.
     */
    private val serviceCheckPlay = object : RepeatingService() {
        override val timeout: Int get() = 100

        val tempRectView = Rect()

        val tempRectScreen = Rect()

        override fun process() {
            val player = mPlayerView.player ?: return

            // Prefers the enclosing screen's bounds. With neither a screen nor a rootView, the
            // check is skipped.
            val rootView = screen ?: rootView ?: return


            if (player.playbackState == Player.STATE_READY && isAttached) {

                val square = measuredWidth * measuredHeight

                // A view that has not been measured has no area, so returning here avoids dividing
                // by zero.
                if (square == 0) return

                // A view that is fully off screen gets an empty rect, which gives 0 percent and
                // leads to a pause.
                if (!getGlobalVisibleRect(tempRectView)) tempRectView.setEmpty()


                rootView.getGlobalVisibleRect(tempRectScreen)

                // The visible top is clamped below the screen top plus the header bottom. Example:
                // a 400x300 view has area 120000. With screen top 0, header bottom 100 and a
                // visible rect from 50 to 350, the top becomes 100. The visible area is then
                // 400x250 = 100000, about 0.83 of the view, so the player plays.
                val delta = dynamicHeaderManager?.calcBottom() ?: 0

                tempRectView.set(
                    tempRectView.left,
                    tempRectView.top.coerceAtLeast(tempRectScreen.top + delta),
                    tempRectView.right,
                    tempRectView.bottom
                )
                val size = tempRectView.width() * tempRectView.height()
                val percent = size.toFloat() / square


                // The comparison is strict, so a view exactly half visible pauses.
                if (percent > 0.5f) {
                    if (!player.isPlaying) player.play()
                } else {
                    if (player.isPlaying) player.pause()
                }


            }

        }


    }

    /**
     * This requires the view's context to be a BaseActivity, because the cast throws otherwise.
     */
    private val activity get() = context as BaseActivity

    /**
     * The state argument is used only in the log line.
     */
    private fun setState(state: String) {

        val hash = dataVideo?.hashCode()

        val attached = isAttached

        val resumedActivity = activity.isResumedActivity()


        // Combines the attached flag, the resumed flag and the data hash. If the result equals
        // lastHash, the call does nothing at all.
        val curHash = FormHashCalculator.Get(
            attached,
            resumedActivity,
            hash,
        )

        if (AppConfig.HLSVideo)
            ThreadTransanction.logger.log(
                tagName,
                "${viewId} state: $state $curHash = $hash + $attached + $resumedActivity"
            )

        if (lastHash != curHash) {
            lastHash = curHash
            val curDataVideo = dataVideo
            if (curDataVideo != null && attached && resumedActivity) {
                if (lastDataHash == hash) return


                lastDataHash = hash

                // Any previous player is removed first, so this view holds at most one player.
                cleanPlayer()

                // An empty url gets no player, and the texture view stays hidden.
                if (curDataVideo.url.isNotEmpty()) {
                    // Builds a player around an HLS source at the url plus the quality postfix. A
                    // load error there triggers PlayerSourceListener's progressive fallback. The
                    // player starts paused and looping, and serviceCheckPlay later decides when it
                    // plays.
                    val initPlayerFn = {
                        val videoUrl = curDataVideo.url
                        val mediaSourceUri = videoUrl + curDataVideo.quality.hlsPostfix

                        val videoPlayer = SimpleExoPlayer.Builder(context).build()

                        val mediaSource: MediaSource = HlsMediaSource
                            .Factory(mediaDataSourceFactory)
                            .setAllowChunklessPreparation(true)
                            .createMediaSource(
                                MediaItem.Builder()
                                    .setUri(mediaSourceUri)
                                    .build()
                            )


                        val handler = Handler(Looper.getMainLooper())

                        val sourceListener = PlayerSourceListener(
                            this@UIVideoPlayerLazy,
                            videoPlayer,
                            videoUrl,
                            handler
                        )


                        videoPlayer.playWhenReady = false
                        videoPlayer.repeatMode = Player.REPEAT_MODE_ALL
                        if (!curDataVideo.hasAudio) videoPlayer.volume = 0f // mute video
                        videoPlayer.videoScalingMode =
                            C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING

                        videoPlayer.setMediaSource(mediaSource, true)
                        videoPlayer.prepare()

                        mediaSource.addEventListener(handler, sourceListener)
                        videoPlayer.addListener(playerListener)

                        mPlayerView.cropped = curDataVideo.cropVideo
                        mPlayerView.player = videoPlayer

                        activePlayers++
                        if (AppConfig.HLSVideo)
                            ThreadTransanction.logger.log(
                                tagName,
                                "${viewId} activePlayers ++ $activePlayers"
                            )

                        serviceCheckPlay.start()
                    }

                    // Non-lazy data starts at once. Lazy starts are spaced initTimeout apart
                    // across all views. Example: with nextInitTimestamp at 1000 and the time now
                    // 800, this view starts at 1000 and the next slot moves to 1500. If the time
                    // were 1200, it would start now and the next slot would be 1700.
                    val curTimeMls = getCurrentTime()
                    if (!curDataVideo.lazy || nextInitTimestamp - curTimeMls <= 0) {
                        mPlayerView.visible()
                        initPlayerFn()
                        nextInitTimestamp = curTimeMls + initTimeout
                    } else {
                        mPlayerView.invisible()
                        postDelayed({
                            // The delayed start is skipped if the state changed in the meantime or
                            // a player already exists.
                            if (lastHash != null && lastHash == curHash && mPlayerView.player == null) {
                                mPlayerView.visible()
                                initPlayerFn()
                            }
                        }, nextInitTimestamp - curTimeMls)
                        nextInitTimestamp += initTimeout
                    }
                } else mPlayerView.invisible()

            } else {
                // Not playable. Data tracking is reset so the same data can build a player again,
                // and the position is saved while the player still exists. Then the player is torn
                // down and the visibility check stops.
                lastDataHash = null
                lastAsyncOperationHash = null
                updateStartPosition()
                cleanPlayer()
                mPlayerView.invisible()
                serviceCheckPlay.stop()
            }
        }

    }

    /**
     * Saves the position under the url, or drops the entry when playback sits exactly at the
     * content duration.
     */
    private fun updateStartPosition() {
        val player = mPlayerView.player
        val videoUrl = dataVideo?.url
        if (player != null && videoUrl != null) {
            if (player.contentDuration != player.contentPosition) {
                VideoPlayerActivity.mapPositions[videoUrl] = player.contentPosition
            } else
                VideoPlayerActivity.mapPositions -= videoUrl
        }
    }


    /**
     * overlayDrawer draws after the children, so it appears above both the video and the preview.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        overlayDrawer?.invoke(canvas)
    }

    override fun getDataVideo(): DataVideoPlayer? = dataVideo

    /**
     * screen and the header manager are looked up, and isAttached is set, before setState, because
     * both the state hash and serviceCheckPlay read them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        screen = ViewHelper.SearchParent(BaseScreen::class.java, this)
        dynamicHeaderManager = screen?.searchDynamicHeaderManager()
        AbstractActivity.AddHandler(activity, activityHandler)
        isAttached = true
        setState("onAttachedToWindow")
    }

    /**
     * The player pauses right away, but teardown waits 100 ms and then goes through setState. A
     * view reattached within that window produces an unchanged hash and keeps its player. If
     * another setState changed lastHash in the meantime, the delayed call is skipped.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        screen = null
        dynamicHeaderManager = null
        AbstractActivity.RemoveHandler(activity, activityHandler)
        isAttached = false

        val lastCheckHash = lastHash

        if (AppConfig.HLSVideo) ThreadTransanction.logger.log(
            tagName,
            "${viewId} view onDetachedFromWindow"
        )

        mPlayerView.player?.pause()

        Delayed.Run(100) {
            if (lastCheckHash == lastHash) {
                setState("onDetachedFromWindow")
            }
        }

    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Offsets mPlayerView by half of the size difference on each axis, which centers it within
        // this view.
        mPlayerView.offsetTopAndBottom((b - t - mPlayerView.measuredHeight) / 2)
        mPlayerView.offsetLeftAndRight((r - l - mPlayerView.measuredWidth) / 2)

    }

    /**
     * With customAspect set, the height becomes the width times that value. Example: width 1080
     * and aspect 0.5625 give a height of 607 after truncation.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec: Int = widthMeasureSpec
        var heightMeasureSpec: Int = heightMeasureSpec
        dataVideo?.let { dataVideo ->
            dataVideo.customAspect?.let {
                val value = getMeasureSize(widthMeasureSpec) * it
                heightMeasureSpec = getMeasureSpec(value.toInt())
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    /**
     * Clickability and the preview follow the data, and null clears both. setState then decides
     * whether a player is built or torn down.
     */
    override fun setDataVideo(dataVideo: DataVideoPlayer?) {
        this.dataVideo = dataVideo
        dataVideo?.let { dataVideo ->
            isClickable = dataVideo.clickable
            uiPreview.setData(dataVideo)
        } ?: run {
            if (AppConfig.HLSVideo) ThreadTransanction.logger.log(tagName, "${viewId} clean")
            isClickable = false
            uiPreview.clean()
        }

        setState("data")
    }

    /**
     * Only attach locations where isFeed is true get a callback. That callback calls sendReferal
     * on the order's member_id and runs /post/<id> on the shell.
     */
    override fun setFile(
        post: DataPost,
        data: DataPosts.DataPostFile,
        location: ItemAttachLocation,
        aspect: Double
    ) {
        val callbackOpenPost: ((UINavShell) -> Unit)? =
            if (location.isFeed()) {
                { shell ->
                    post.order?.member_id?.sendReferal()
                    runUrl("/post/${post.id}", shell)
                }
            } else null

        // A missing src becomes an empty url, for which setState builds no player. A
        // placeholder_color that cannot be parsed becomes a null colorBg.
        setDataVideo(
            DataVideoPlayer(
                url = data.src ?: "",
                quality = VideoQuality.All,
                previewUrl = data.preview_src?.let { previewSrc ->
                    ImageUrlBuilder.createImageUrl(
                        previewSrc,
                        ImageQualitySettings.ONE_TILE_NCA_PRESET
                    )
                },
                previewBase64 = data.previewBase64,
                colorBg = data.placeholder_color?.let {
                    try {
                        Color.parseColor(it)
                    } catch (_: Throwable) {
                        null
                    }
                },
                callbackOpenBeforePlayer = callbackOpenPost,
                customAspect = aspect,
            )
        )

    }

    override fun setData(data: DataVideoPlayer) {
        setDataVideo(data)
    }

    override fun addDescription(description: CharSequence) {
        /** no op */
    }

    override fun clean() {
        /**no op*/
    }

    override fun getUiPreview(): UIVideoPreview = uiPreview

    companion object {

        /**
         * Shared by the HLS source and the progressive fallback. It is created on first use from
         * the app context, the user agent and the shared bandwidth meter.
         */
        val mediaDataSourceFactory: DefaultDataSourceFactory by lazy {
            DefaultDataSourceFactory(
                BaseApp.current,
                DeviceInfo.getUserAgent(),
                bandwidthMeter
            )
        }

        private val bandwidthMeter: DefaultBandwidthMeter by lazy {
            DefaultBandwidthMeter.Builder(BaseApp.current).build()
        }

        /**
         * The gap in milliseconds between lazy player starts. It is added to getCurrentTime values
         * and passed to postDelayed.
         */
        private const val initTimeout = 500L

        /**
         * Lives in the companion object, so one schedule is shared by every instance in the
         * process.
         */
        private var nextInitTimestamp = 0L

        /**
         * Incremented when a player is built and decremented in cleanPlayer. In the code here it
         * is only logged.
         */
        internal var activePlayers = 0

        private const val useProgressiveMediaSourceWhenError = true

        /**
         * Players that are already stopped and waiting for release. They are taken from the front.
         */
        private val listOfRelease = ArrayList<SimpleExoPlayer>()

        /**
         * Releases one queued player per run and stops itself once the queue is empty.
         * releasePlease starts it again when needed.
         */
        private val serviceRelease = object : RepeatingService() {
            override val timeout: Int get() = 1_000

            override fun process() {
                val res = listOfRelease.removeFirstOrNull()

                res?.release()

                if (AppConfig.HLSVideo) res?.let {
                    ThreadTransanction.logger.log(
                        "VideoTest",
                        "release some player (${listOfRelease.size} left)"
                    )
                }

                if (res == null) stop()
            }
        }

        /**
         * Playback stops immediately, but release is deferred to serviceRelease, so players
         * dropped together are released one per run.
         */
        internal fun releasePlease(player: SimpleExoPlayer) {
            player.stop()
            listOfRelease.add(player)
            if (!serviceRelease.isStarted)
                serviceRelease.start(serviceRelease.timeout)
        }

    }
}
