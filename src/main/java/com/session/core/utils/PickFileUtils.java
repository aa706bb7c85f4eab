/*
 * Picks images and videos: each take method asks for a runtime permission through
 * PermissionHelper, stores the caller's sender id and restrictions in static fields, and starts an
 * activity for result with one of the PICK_ request codes. When the result arrives,
 * handleGalleryResult passes those stored values to the Kotlin handler and clears them, so a
 * second pick started before a result overwrites the first one's values. Camera capture writes
 * into a fixed temp file, which is shared through a FileProvider from Android N on. A separate
 * reference-counted progress dialog with a delayed hide is shared by callers through
 * createProgress and closeProgress.
 */
package com.session.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.session.core.activity.pickimage.ActivityPickImage;
import com.session.core.dialog.DialogMessage;
import com.session.core.dialog.ProgressDialogView;
import com.session.core.interfaces.ISessiaProgressHelperKt;
import com.garraria.AppResources;
import com.garraria.DeviceInfo;
import com.garraria.EventsUtils;
import com.garraria.FormHashCalculator;
import com.garraria.Logger;
import com.garraria.io.IO;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.io.File;

public class PickFileUtils {

    /**
     * Single shared dialog; it is null when none has been created or after the delayed hide has
     * run.
     */
    static ProgressDialogView progressDialog;

    /**
     * The handler uses the main looper, so the delayed hide runs on the UI thread whichever thread
     * calls closeProgress.
     */
    static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Hides only when no opener remains; a createProgress call during the 500 ms delay cancels
     * this run before it can hide the dialog.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressCounter <= 0 && progressDialog != null) {
                progressDialog.hide();
                progressDialog = null;
            }
        }
    };


    /**
     * Open count for the dialog; it goes below zero if closeProgress is called more often than
     * createProgress.
     */
    static int progressCounter = 1;

    /**
     * Example: two createProgress calls on one context give a count of 2; the first close gives 1
     * and the posted run does nothing, the second gives 0 and the dialog hides 500 ms later.
     * Because the run is re-posted each time, only the last close's delay counts.
     */
    public static void closeProgress() {
        progressCounter--;
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
    }

    public static void createProgress(Context context) {

        // Cancels a pending hide so that a dialog about to close can be reused.
        handler.removeCallbacks(runnable);

        // Reuse depends on context identity. A different context gets a new dialog; the old one is
        // hidden and its open count carries over to the new one.
        if (progressDialog != null && progressDialog.getContext() == context) {
            progressCounter++;
            return;
        }
        boolean replacing = progressDialog != null;
        if (replacing) {
            progressDialog.hide();
        }
        progressDialog = new ProgressDialogView<>(context);

        // The new dialog is registered with the shared progress helper before it is shown.
        ISessiaProgressHelperKt.getSessiaProgress().registerProgressView(progressDialog, 100);
        progressDialog.show();
        // Example: an old dialog on another context with a count of 2 gives 3; a stale count of -1
        // is clamped, so the new dialog starts at 1.
        progressCounter = replacing ? Math.max(progressCounter, 0) + 1 : 1;
    }

    /**
     * Holder type passed to the callback of handleGalleryResult.
     */
    public static class DataPickFile {
        public Bitmap bitmap;
        public String path;
        public DataUploadingResult upload;
        public Integer senderId;
        public Integer sswidth;
        public Integer ssheight;

        /**
         * The hash depends only on senderId and path; bitmap, upload and the sizes are ignored.
         */
        @Override
        public int hashCode() {
            return FormHashCalculator.Get(senderId, path);
        }

    }

    /**
     * Event ids derived from fixed string keys through EventsUtils.
     */
    public static final Integer EventPhotoFile = EventsUtils.Id("PickFileUtils_EventPhotoFile");
    public static final Integer EventVideoFile = EventsUtils.Id("PickFileUtils_EventVideoFile");

    public static boolean IsOldCameraOnly = false;

    public static boolean useSystemCamera = true;

    /**
     * Request codes passed to startActivityForResult by the take methods; they are public and not
     * final, so any code can reassign them.
     */
    public static int PICK_FROM_CAMERA = 5236;
    public static int PICK_IMAGE_FROM_FILE = 5235;
    public static int PICK_IMAGE_OR_VIDEO_FROM_FILE = 5237;
    public static int PICK_VIDEO_FROM_FILE = 5238;
    public static int PICK_VIDEO_FROM_CAMERA = 5239;


    /**
     * Uses camera2 from Lollipop on and the older Camera API before it.
     */
    static public int getCamera(Context context, boolean isFront) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getCameraLollilop(context, isFront);
        }

        return getCameraPreLollilop(isFront);
    }

    /**
     * Returns the position in getCameraIdList, not the camera id string. For a rear request the
     * first camera not facing front wins, including one whose facing is unknown; the result is 0
     * when nothing matches or the lookup throws.
     */
    public static int getCameraLollilop(Context context, boolean isFront) {
        try {
            CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cams = cManager.getCameraIdList();

            for (int i = 0; i < cams.length; i++) {
                String cam = cams[i];
                CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cam);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (isFront) {
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        return i;
                    }
                } else {
                    if (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * When isFront is false, the first camera is returned whatever its facing; the result falls
     * back to 0 when no front camera exists or an exception occurs.
     */
    public static int getCameraPreLollilop(boolean isFront) {
        try {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

                android.hardware.Camera.CameraInfo camerainfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(i, camerainfo);

                if (isFront && camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    return i;
                else if (!isFront)
                    return i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Pending pick state, set once permission is granted and read once by handleGalleryResult.
     */
    public static Integer waitSenderId = null;
    static private DataPickUtilsRestrictions waitData = null;

    // called after gallery
    // calls with files
    public static void handleGalleryResult(Context activity, int requestCode, int resultCode, Intent data, final Function1<DataPickFile, Unit> callback) {
        // A missing sender id defaults to 0. Both fields are cleared after the handler returns, so
        // a second result for the same pick gets 0 and null.
        int sender = waitSenderId != null ? waitSenderId : 0;
        PickFileUtilsKt.INSTANCE.handlePickerResult(activity, sender, waitData, requestCode, resultCode, data, callback);
        waitData = null;
        waitSenderId = null;
    }


    /**
     * The context must be an Activity because it is cast to start the picker; what serves as both
     * the request code and the requestCode extra for ActivityPickImage.
     */
    public static void takeFromGallery(final Context activity, final Integer senderId, final DataPickUtilsRestrictions data, final int what) {
        PermissionHelper.INSTANCE.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean granted) {
                if (granted) {
                    // The fields are stored only after the grant, so a denied request leaves no
                    // pending state.
                    waitSenderId = senderId;
                    waitData = data;
                    Intent ii = new Intent(activity, ActivityPickImage.class);
                    ii.putExtra("requestCode", what);
                    ((Activity) activity).startActivityForResult(ii, what);
                } else {
                    waitData = null;
                    waitSenderId = null;
                    DialogMessage.show(activity, AppResources.getStr("warning"), AppResources.getStr("hast_media_permission"));
                }
                return null;
            }
        });
    }


    /**
     * data must be non-null, because its waitFacing is read once permission is granted.
     */
    public static void takePictureFromCamera(final Context activity, final Integer senderId, final DataPickUtilsRestrictions data) {
        PermissionHelper.INSTANCE.checkPermission(activity, Manifest.permission.CAMERA, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean granted) {
                if (granted) {
                    waitSenderId = senderId;
                    waitData = data;
                    takePictureFromSystemCamera(activity, data.getWaitFacing());
                } else {
                    waitData = null;
                    waitSenderId = null;
                    DialogMessage.show(activity, AppResources.getStr("warning"), AppResources.getStr("hast_media_permission"));
                }
                return null;
            }
        });
    }

    public static void takePictureFromSystemCamera(final Context activity, boolean waitFacing) {
        // A non-Activity context returns silently and leaves the pending sender and restrictions
        // set.
        if (!(activity instanceof Activity)) {
            return;
        }

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each capture reuses the same temp path, so any earlier photo there is replaced; errors
        // while creating the directory are ignored.
        File imageTempFile = IO.FileFromStoreAndName("imageTemp", "temp.jpg");

        try {
            if (!imageTempFile.getParentFile().exists())
                imageTempFile.getParentFile().mkdirs();
        } catch (Exception e) {

        }

        PickFileUtilsKt.INSTANCE.checkTempFile();


        // Facing extras are added only for a front request: the index from getCamera goes into two
        // keys and the flag into a third.
        if (waitFacing) {
            int cameraId = getCamera(activity, waitFacing);
            i.putExtra("android.intent.extras.CAMERA_FACING", cameraId);
            i.putExtra("android.intent.extras.LENS_FACING_FRONT", cameraId);
            i.putExtra("android.intent.extra.USE_FRONT_CAMERA", waitFacing);
        }

        try {
            // Before N a file Uri is passed directly; from N on, file Uris shared with other apps
            // throw, so a FileProvider content Uri with a read grant is used instead.
            if (DeviceInfo.getOsVersion() < Build.VERSION_CODES.N) {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageTempFile));
                ((Activity) activity).startActivityForResult(i, PICK_FROM_CAMERA);
            } else {
                Uri imageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageTempFile);

                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // From N on, nothing starts and no message is shown when no camera app resolves
                // the intent; failures in either branch are sent to Logger.
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    ((Activity) activity).startActivityForResult(i, PICK_FROM_CAMERA);
                }
            }
        } catch (Exception e) {
            Logger.send(e);
        }
    }

    /**
     * Only the sender id is set, so restrictions from an earlier pick stay in waitData; a denial
     * clears both fields without showing the warning dialog.
     */
    public static void takeVideoFromCamera(final Context activity, Integer senderId) {
        PermissionHelper.INSTANCE.checkPermission(activity, Manifest.permission.CAMERA, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean granted) {
                if (granted) {
                    waitSenderId = senderId;
                    Intent ii = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    if (ii.resolveActivity(activity.getPackageManager()) != null) {
                        ((Activity) activity).startActivityForResult(ii, PICK_VIDEO_FROM_CAMERA);
                    }

                } else {
                    waitData = null;
                    waitSenderId = null;
                }
                return null;
            }
        });
    }


}
