/*
 * Wraps callback-style UI work in coroutines launched in GlobalScope on the main dispatcher. The
 * click helpers run a suspending block on each click and print any exception except
 * ClickException. clickBlockAsync also drops clicks while that view's previous block is still
 * running, tracked in a shared set. The fade and image-load helpers suspend until their callback
 * fires, and setAsync awaits a bitmap Deferred before filling or clearing an ImageTarget.
 */
package com.session.core.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import com.garraria.AnimationUtils
import com.garraria.image.FakeImage
import com.garraria.image.ImageLoader
import com.garraria.ui.ImageTarget

import java.util.HashSet

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun <D: View> D.clickAsync(block: suspend ViewClickObject2<out D>.() -> Unit){
    this.setOnClickListener{
        GlobalScope.launch(Dispatchers.Main){
            try {
                // Every click starts its own coroutine, so blocks for the same view can overlap if
                // an earlier one is still suspended.
                block(ViewClickObject2(this@clickAsync))
            }
            catch (e: Exception){
                if(e !is ClickException)
                    e.printStackTrace()
            }
        }
    }
}

/**
 * Shared by every view using clickBlockAsync and changed only inside main-dispatcher coroutines.
 */
private val setOfClicked = HashSet<View>()

fun <D: View> D.clickBlockAsync(block: suspend ViewClickObject2<out D>.() -> Unit){
    this.setOnClickListener{
        GlobalScope.launch(Dispatchers.Main){
            // ignore clicks while a previous block for this view is still running
            if(setOfClicked.contains(this@clickBlockAsync))
                return@launch
            setOfClicked.add(this@clickBlockAsync)
            try {
                block(ViewClickObject2(this@clickBlockAsync))
            }
            catch (e: Exception){
                if(e !is ClickException)
                    e.printStackTrace()
            }
            // Reached after normal completion or any caught Exception, so the next click on this
            // view is accepted again.
            setOfClicked.remove(this@clickBlockAsync)
        }
    }
}

fun View.fadeinJob(dur: Int=300): Job{
    return GlobalScope.launch(Dispatchers.Main){
        // The returned Job finishes only when onEnd resumes the continuation, so joining it waits
        // for the fade to end.
        suspendCoroutine<Unit> { cont ->
            AnimationUtils.fadein(this@fadeinJob, dur, object : AnimationUtils.OnEndListener{
                override fun onEnd() {
                    cont.resume(Unit)
                }
            })
        }
    }
}
fun View.fadeoutJob(dur: Int=300): Job{
    return GlobalScope.launch(Dispatchers.Main){
        suspendCoroutine<Unit> { cont ->
            AnimationUtils.fadeout(this@fadeoutJob, dur, object : AnimationUtils.OnEndListener{
                override fun onEnd() {
                    cont.resume(Unit)
                }
            })
        }
    }
}

fun loadBitmapFromUrl(url: String): Deferred<Bitmap?>{
    return GlobalScope.async(Dispatchers.Main) {
        // The Deferred yields whatever bitmap the FakeImage callback passes, which may be null.
        suspendCoroutine<Bitmap?> { cont ->
            ImageLoader.Load(FakeImage { bitmap: Bitmap? ->
                cont.resume(bitmap)
            }, url)
        }
    }
}

fun loadDrawableFromUrl(url: String): Deferred<Drawable>{
    return GlobalScope.async(Dispatchers.Main) {
        suspendCoroutine<Drawable> { cont ->
            ImageLoader.Load({ drawable: Drawable ->
                cont.resume(drawable)
            }, url)
        }
    }
}

fun ImageTarget.setAsync(job: Deferred<Bitmap?>, isCrop: Boolean): Job{
    return GlobalScope.launch(Dispatchers.Main) {
        // Suspends without blocking the main thread; a null bitmap clears the target instead of
        // setting it.
        val bitmap = job.await()
        if(bitmap != null)
            Set(bitmap, isCrop)
        else
            Clear()
    }
}
