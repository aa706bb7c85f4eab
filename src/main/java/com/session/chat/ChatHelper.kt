/*
 * Helpers for chat screens: choose the other participant of an active talk, build a channel avatar
 * from member photos, recognise update events and choose a date for a conversation. Both avatar
 * routines follow the same steps. They show a name placeholder, then any bitmap saved on disk
 * under the channel key, then fetch the member list on the IO dispatcher and tile up to four
 * photos into one 100x100 bitmap. That bitmap is written back to the same file and delivered on
 * the main thread. Only loadBitmapFromChannel checks the target's tag and clears its key from
 * requests.
 */
package com.session.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.session.chat.api.RequestChannelMemberListById
import com.session.core.Events
import com.session.core.api.RequestProfile
import com.session.core.utils.BitmapHelper
import com.garraria.ImageUtils as ImageDrawer
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.ui.ImageTarget
import com.garraria.updater.DataResultDynamic
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stateless apart from the shared requests set.
 */
object ChatHelper
{
    // Channel keys; loadBitmapFromChannel removes its key as its last step, on the main
    // dispatcher. This is not a synchronized set.
    internal val requests = HashSet<String>()

    // Returns starter_user when its id differs from the cached profile id, otherwise follower_user
    // if it has an id, else null. Example: starter 5, profile 5, follower 9 gives the follower
    // item. With no cached profile, any starter with an id is returned.
    fun getUser(dataActiveTalk: DataResultDynamic): DataResultDynamic? {
        dataActiveTalk.getInteger(null, "active_talk", "starter_user", "id")?.let { starterUserId ->
            if (starterUserId != RequestProfile.cacheData?.id) {
                return dataActiveTalk.getItem("id", null, "active_talk", "starter_user")
            }
        }
        dataActiveTalk.getInteger(null, "active_talk", "follower_user", "id")?.let {
            return dataActiveTalk.getItem("id", null, "active_talk", "follower_user")
        }
        return null
    }
    // The returned function takes a callback, starts the work and returns null at once. The
    // callback may fire up to three times: placeholder, disk bitmap, then the composed bitmap or a
    // fresh placeholder.
    @JvmStatic
    fun createLoadBitmapFromChannel(key:String, name:String, channel_id:Int): ((Bitmap) -> Unit) -> Bitmap? = { callback:(Bitmap)->Unit ->
            GlobalScope.launch(Dispatchers.Main) {

                val file = IO.FileFromStoreAndName("channelImg", key)

                // Delivered before any IO, so the caller has an image immediately.
                callback(BitmapHelper.GeneratePlaceholder(name, null))

                // Disk read is kept off the main thread; a missing file gives null and no
                // callback.
                var bitm = withContext(Dispatchers.IO) {
                    IO.BitmapFromFile(file)
                }

                bitm?.let {
                    callback(it)
                }

                var outBitmap = withContext(Dispatchers.IO) {
                    // A failed request makes the block return null, so no further callback happens
                    // and the earlier image stays.
                    var response = RequestChannelMemberListById.SendInline(channel_id)
                    if (response.isOk) {
                        // If no profile is cached this is null. Member ids default to 0, so no
                        // member is skipped as the current user.
                        val userId = RequestProfile.cacheData?.id
                        val photos = ArrayList<Bitmap>()
                        // collect the photos of up to four other members
                        response.data.itterate("items") { item, control ->
                            val currentUserId = item.getInteger(0, "user", "id")
                            var address = item.getString(null,"user", "photo")
                            if (address != null && currentUserId!=userId) {
                                // Photos are cached in memory by URL, so members shared between
                                // channels are downloaded once.
                                var map = ImageLoader.getBitmapFromMemCache(address)

                                if (map==null) {
                                    map = IO.BitmapFromUrl(address)

                                    ImageLoader.addBitmapToMemoryCache(address, map)
                                }
                                if (map != null) {
                                    photos.add(map)
                                    // Stops iterating once four photos are collected, the most the
                                    // tile layouts use.
                                    if (photos.size == 4) {
                                        control.setBreak()
                                    }
                                }
                            }
                            false
                        }
                        if (photos.isNotEmpty()) {

                            // White background on an opaque RGB_565 bitmap; the untouched pixels
                            // between tiles form white separators.
                            val bitmapOut = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565)!!
                            val canvas = Canvas(bitmapOut)
                            canvas.drawColor(Color.WHITE)
                            val rectM = Rect()




                            // Rect right and bottom are exclusive, so the tile 0,0,49,49 covers
                            // pixels 0 to 48. Columns and rows 49 and 50 stay white as a two-pixel
                            // cross between the four quadrants.
                            if (photos.size == 4) {
                                rectM.set(0, 0, 49, 49)

                                ImageDrawer.DrawImage(canvas, photos[0], rectM, true)

                                rectM.set(51, 0, 100, 49)
                                ImageDrawer.DrawImage(canvas, photos[1], rectM, true)

                                rectM.set(0, 51, 49, 100)
                                ImageDrawer.DrawImage(canvas, photos[2], rectM, true)

                                rectM.set(51, 51, 100, 100)
                                ImageDrawer.DrawImage(canvas, photos[3], rectM, true)
                            } else if (photos.size == 3) {
                                // Three photos: the first fills the left column at full height,
                                // and the other two split the right column.
                                rectM.set(0, 0, 49, 100)

                                ImageDrawer.DrawImage(canvas, photos[0], rectM, true)

                                rectM.set(51, 0, 100, 49)
                                ImageDrawer.DrawImage(canvas, photos[1], rectM, true)

                                rectM.set(51, 51, 100, 100)
                                ImageDrawer.DrawImage(canvas, photos[2], rectM, true)
                            } else if (photos.size == 2) {
                                // Two photos: left and right halves, both at full height, with the
                                // white strip between them.
                                rectM.set(0, 0, 49, 100)

                                ImageDrawer.DrawImage(canvas, photos[0], rectM, true)

                                rectM.set(51, 0, 100, 100)

                                ImageDrawer.DrawImage(canvas, photos[1], rectM, true)
                            } else if (photos.size == 1) {
                                val map1 = photos[0]
                                rectM.set(0, 0, 100, 100)

                                ImageDrawer.DrawImage(canvas, map1, rectM, true)
                            }
                            // Saved to the same file that was read above, so the next call shows
                            // this collage from disk. Placeholders are never saved.
                            IO.BitmapToJPGFile(file, bitmapOut)
                            return@withContext bitmapOut
                        } else {
                            // No usable photo: a new placeholder is returned and delivered again.
                            return@withContext BitmapHelper.GeneratePlaceholder(name, null)
                        }
                    }
                    return@withContext null
                }
                if (outBitmap != null) {
                    callback(outBitmap)
                }
            }
        null
    }


    // Same pipeline as createLoadBitmapFromChannel, but it writes into an ImageTarget and caches
    // results in memory under key. Every update after the first placeholder checks that image.tag
    // still equals key, so a target rebound to another channel is not overwritten.
    fun loadBitmapFromChannel(key:String, image: ImageTarget, name:String, channel_id:Int)
    {
        GlobalScope.launch(Dispatchers.Main) {

                val file = IO.FileFromStoreAndName("channelImg", key)

                // The first placeholder is set without a tag check.
                image.Set(BitmapHelper.GeneratePlaceholder(name, null), true)

                val bitm = withContext(Dispatchers.IO) {
                    IO.BitmapFromFile(file)
                }
                // Records that a disk bitmap was shown, so a failed request later does not replace
                // it with a placeholder.
                var findNew = false
                if (bitm != null) {
                    if (image.tag == key) {
                        image.Set(bitm, true)
                        findNew = true
                    }

                    // Cached under the channel key even if the target has moved on to another key.
                    ImageLoader.addBitmapToMemoryCache(key, bitm)
                }

                // Identical to the composition in createLoadBitmapFromChannel; any change to the
                // layout must be made in both.
                var outBitmap = withContext(Dispatchers.IO) {
                    var response = RequestChannelMemberListById.SendInline(channel_id)
                    if (response.isOk) {
                        val userId = RequestProfile.cacheData?.id
                        val photos = ArrayList<Bitmap>()
                        // collect the photos of up to four other members
                        response.data.itterate("items") { item, control ->
                            val currentUserId = item.getInteger(0, "user", "id")
                            var address = item.getString(null,"user", "photo")
                            if (address != null && currentUserId!=userId) {
                                var map = ImageLoader.getBitmapFromMemCache(address)

                                if (map==null) {
                                    map = IO.BitmapFromUrl(address)

                                    ImageLoader.addBitmapToMemoryCache(address, map)
                                }
                                if (map != null) {
                                    photos.add(map)
                                    if (photos.size == 4) {
                                        control.setBreak()
                                    }
                                }
                            }
                            false
                        }
                        if (photos.isNotEmpty()) {

                            val bitmapOut = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565)!!
                            val canvas = Canvas(bitmapOut)
                            canvas.drawColor(Color.WHITE)
                            val rectM = Rect()




                            // Four quadrants separated by the white strips at pixels 49 and 50.
                            if (photos.size == 4) {
                                rectM.set(0, 0, 49, 49)

                                ImageDrawer.DrawImage(canvas, photos[0], rectM, true)

                                rectM.set(51, 0, 100, 49)
                                ImageDrawer.DrawImage(canvas, photos[1], rectM, true)

                                rectM.set(0, 51, 49, 100)
                                ImageDrawer.DrawImage(canvas, photos[2], rectM, true)

                                rectM.set(51, 51, 100, 100)
                                ImageDrawer.DrawImage(canvas, photos[3], rectM, true)
                            } else if (photos.size == 3) {
                                rectM.set(0, 0, 49, 100)

                                ImageDrawer.DrawImage(canvas, photos[0], rectM, true)

                                rectM.set(51, 0, 100, 49)
                                ImageDrawer.DrawImage(canvas, photos[1], rectM, true)

                                rectM.set(51, 51, 100, 100)
                                ImageDrawer.DrawImage(canvas, photos[2], rectM, true)
                            } else if (photos.size == 2) {
                                rectM.set(0, 0, 49, 100)

                                ImageDrawer.DrawImage(canvas, photos[0], rectM, true)

                                rectM.set(51, 0, 100, 100)

                                ImageDrawer.DrawImage(canvas, photos[1], rectM, true)
                            } else if (photos.size == 1) {
                                val map1 = photos[0]
                                rectM.set(0, 0, 100, 100)

                                ImageDrawer.DrawImage(canvas, map1, rectM, true)
                            }
                            // Overwrites the disk copy read earlier with the new collage.
                            IO.BitmapToJPGFile(file, bitmapOut)
                            return@withContext bitmapOut
                        } else {
                            return@withContext BitmapHelper.GeneratePlaceholder(name, null)
                        }
                    }
                    return@withContext null
                }
                // Only a non-null result, either a collage or a placeholder for no photos,
                // replaces the disk image and the memory cache entry.
                if (outBitmap != null) {
                    if (image.tag == key) {
                        image.Set(outBitmap, true)
                    }

                    ImageLoader.addBitmapToMemoryCache(key, outBitmap)
                } else {
                    // Reached only when the request failed. The placeholder is reapplied only if
                    // no disk image was shown.
                    if (image.tag == key && !findNew) {
                        image.Set(BitmapHelper.GeneratePlaceholder(name, null), true)
                    }
                }
            // Runs after every branch above, once the coroutine is back on the main dispatcher.
            requests.remove(key)
        }
    }

    // True only for push-url or socket-data events whose payload is a String, or a
    // DataResultDynamic with a url field, starting with "/sim". Example: "/sim/12" gives true,
    // "/chat" gives false, and a null payload gives false.
    fun isUpdateEvent(type:Int, data:Any?):Boolean {
        if (Events.eventPushUrl == type || Events.eventSocketData == type)
        {
            var url = (data as? String) ?: (data as? DataResultDynamic)?.getString(
                null,
                "url"
            )
            if (url?.startsWith("/sim") == true)
                return true
        }
        return false
    }
    // Returns the first date that parses among last_message.publish_date, channel_member.join_date
    // and channel_member.channel.create_date. The pattern's Z takes a numeric offset such as
    // +0000. The fallback uses the deprecated Date constructor: year 0 means 1900, and month 0
    // with day 0 rolls back to 31 December 1899 at local midnight.
    fun pleaseGiveMeSomeDate(dataConversation: DataResultDynamic): Date {
        return dataConversation.getDate(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "last_message", "publish_date"
        ) ?: dataConversation.getDate(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "channel_member", "join_date"
        ) ?: dataConversation.getDate(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "channel_member", "channel", "create_date"
        ) ?: Date(0, 0, 0, 0, 0)

    }
}
