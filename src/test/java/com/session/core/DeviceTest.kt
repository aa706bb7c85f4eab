/*
 * PhoneBook stands in for the device's contacts provider, answering each query with fixed rows
 * chosen by the uri's path or the selection. DeviceTest drives the app through AppHarness: a photo
 * picked from the gallery or taken with the camera is uploaded in parts and shown under its
 * download address, a refused upload shows a toast, the contacts are sent along with the friends,
 * a support push rings on its own channel, and socket messages make the app ask the server again.
 * In the camera test the test plays the system's part: it answers the permission request, writes
 * the camera's photo and delivers the result.
 */
package com.session.core

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.ViewGroup
import com.session.AppHarness
import com.session.core.extensions.getStr
import com.session.core.utils.ViewHelper
import com.session.core.utils.imageselector.UIImageSelector
import com.session.core.utils.imageselector.UISingleMediaSelector
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.FileOutputStream

/** The phone book of the device in the test: one contact with a phone, an email and a birthday. */
class PhoneBook : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    /**
     * The contacts path gives contact 42 and /data/phones gives its phone; any other query is told
     * apart by its selection, so s must not be null there.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
        val rows = when {
            uri.path == "/contacts" -> listOf(listOf("_id" to "42", "display_name" to "Carl Berg", "starred" to 0, "has_phone_number" to 1))
            uri.path == "/data/phones" -> listOf(listOf("contact_id" to "42", "data1" to "+4470"))
            // A selection that mentions email gets the email row; any other gets the birthday
            // event.
            s!!.contains("email") -> listOf(listOf("_id" to "1", "data1" to "carl@example.com", "data2" to 1))
            else -> listOf(listOf("_id" to "2", "data1" to "1990-05-01", "data2" to ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY))
        }
        // Column names come from the first row's keys and values are added by position, so every
        // row must list the same keys in the same order.
        return MatrixCursor(rows[0].map { it.first }.toTypedArray()).apply { rows.forEach { row -> addRow(row.map { it.second }) } }
    }
    /**
     * Writes change nothing: insert gives null, and update and delete report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/** What the app takes from the device (files, contacts) and its live link to the server. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    @get:Rule
    val app = AppHarness()

    /**
     * A getter, so each use reads the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun signedIn() {
        app.signIn()
        app.start("t")
    }

    @Test
    fun pickedPhotoIsUploadedAndShown() {
        val picture = app.galleryPicture()
        app.backend.put("support/categories", """{"items": [{"id": 3, "name": "Other"}]}""")
        // The answer's key k1 becomes part of the picture's address, sim/files/download/k1.jpg.
        app.backend.put("POST", "sim/files/upload-file-part", """{"responce": {"key": "k1"}}""")
        app.start("t")
        app.open("/support/new")
        app.click("Other")
        app.click("+")
        app.click(getStr("from_gallery"))
        // the system's picker answers with the gallery's picture
        app.pickFromGallery(picture)

        val upload = app.sent("POST", "sim/files/upload-file-part")!!.body!!.utf8()
        // The upload is a multipart body carrying the file_data and file_total_parts fields; the
        // first 300 characters are shown if the check fails.
        assertTrue(upload.take(300), "name=\"file_data\"" in upload && "name=\"file_total_parts\"" in upload)
        val picked = ViewHelper.SearchChild(UIImageSelector::class.java, app.screen)!!.getList().single()
        assertTrue(picked.url!!, picked.url!!.startsWith(app.backend.url + "sim/files/download/k1.jpg?sswidth="))
        // the picture stays in memory under its new address; low memory drops it
        assertNotNull(ImageLoader.getBitmapFromMemCache(picked.url))
        (context as BaseApp).onLowMemory()
        // After onLowMemory the cache no longer holds the picture.
        assertNull(ImageLoader.getBitmapFromMemCache(picked.url))
    }

    @Test
    fun refusedUploadIsTold() {
        val picture = app.galleryPicture()
        app.backend.put("market/personal-store/4/gifts/9", """{"name": "Free coffee", "goods": [{"id": 2, "name": "Latte", "quantity": 1}]}""")
        app.backend.put("POST", "sim/files/upload-file-part", """{"error": "Too big"}""", 500)
        app.start("t")
        app.open("/market/4/gift/9")
        // the gift's picture cell
        ((ViewHelper.SearchChild(UISingleMediaSelector::class.java, app.screen)!!.getChildAt(1) as ViewGroup).getChildAt(0)).performClick()
        app.idle()
        app.click(getStr("from_gallery"))
        app.pickFromGallery(picture)
        assertNotNull(app.sent("POST", "sim/files/upload-file-part"))
        // The refusal shows as a toast with the error_upload_file text.
        assertEquals(getStr("error_upload_file"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraPhotoIsUploaded() {
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Registers an activity for the capture intent, so the app finds a camera app to start.
        shadowOf(context.packageManager).addResolveInfoForIntent(camera,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "test.camera"; name = "Camera" } })
        app.backend.put("support/categories", """{"items": [{"id": 3, "name": "Other"}]}""")
        app.backend.put("POST", "sim/files/upload-file-part", """{"responce": {"key": "k2"}}""")
        app.start("t")
        app.open("/support/new")
        app.click("Other")
        app.click("+")
        app.click(getStr("from_camera"))
        // the app asks for the camera; the device refuses at once what the manifest does not
        // declare, and the user allows the rest
        val activity = app.activity!!
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Only permissions the manifest declares are granted. The result array maps each requested
        // permission, in the same order, to granted or denied.
        val declared = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        val granted = asked.requestedPermissions.filter { it in declared }
        shadowOf(context).grantPermissions(*granted.toTypedArray())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            asked.requestedPermissions.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        app.idle()
        // the camera app is given the app's file to write its photo to
        val output = shadowOf(activity).nextStartedActivityForResult.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo's target is a content uri under the app's provider, store/imageTemp/temp.jpg.
        assertEquals("content://${context.packageName}.provider/store/imageTemp/temp.jpg", output.toString())
        // Writes a 40 by 30 JPEG into that file in place of the camera; that size comes back as
        // sswidth=40&ssheight=30.
        FileOutputStream(IO.FileFromStoreAndName("imageTemp", "temp.jpg")).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Delivers RESULT_OK for the capture intent with no data, since the photo is already in
        // the file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        app.idle()
        val picked = ViewHelper.SearchChild(UIImageSelector::class.java, app.screen)!!.getList().single()
        assertTrue(picked.url!!, picked.url!!.startsWith(app.backend.url + "sim/files/download/k2.jpg?sswidth=40&ssheight=30"))
    }

    @Test
    fun phoneBookIsSentWithTheFriends() {
        // Registers PhoneBook under the contacts authority, so the app's contact queries reach it.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        app.backend.put("profile/12/friends", """{"list": []}""")
        signedIn()
        app.open("/friends_and_contacts")
        val sent = JSONObject(app.sent("POST", "users/contacts")!!.body!!.utf8()).getJSONArray("contacts")
        // The id is the contact's 42 followed by _0; the phone comes from the phones query, and
        // the email and birthday from the data queries.
        assertEquals("""[{"id":"42_0","name":"Carl Berg","phone":"+4470","email":"carl@example.com","birthDate":"1990-05-01"}]""", sent.toString())
    }

    @Test
    fun supportPushRingsTheShortSoundOnItsOwnChannel() {
        signedIn()
        Notifications.onPushReceived("/support/5", null, "Support", "We answered", null, null)
        app.idle()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // The single notification's channel is looked up by its id to read its sound.
        val channel = manager.getNotificationChannel(shadowOf(manager).allNotifications.single().channelId)
        assertEquals("android.resource://${context.packageName}/${R.raw.notify_short}", channel.sound.toString())
    }

    @Test
    fun socketMessagesRefreshTheirScreenAndTheTranslations() {
        app.start("t")
        app.open("/staff")
        // Waits up to 50 rounds of idle(100) for the app's socket to connect.
        repeat(50) { if (app.backend.socket == null) app.idle(100) }
        // Counts requests by path, without the leading slash or the query.
        fun asked(path: String) = app.backend.requests.count { it.target.trimStart('/').substringBefore('?') == path }
        // Counted before the messages, so only the requests the messages cause are measured.
        val staff = asked("company/staff")
        val translations = asked("translations")
        // The data is a JSON string holding another JSON with the url: /staff refreshes the staff
        // screen and /update/apptranslations the translations.
        app.backend.socket!!.send("""{"data": "{\"url\": \"/staff\"}"}""")
        app.backend.socket!!.send("""{"data": "{\"url\": \"/update/apptranslations\"}"}""")
        // Waits until the translations have been asked for again.
        repeat(50) { if (asked("translations") == translations) app.idle(100) }
        assertEquals(staff + 1, asked("company/staff"))
        assertEquals(translations + 1, asked("translations"))
    }
}
