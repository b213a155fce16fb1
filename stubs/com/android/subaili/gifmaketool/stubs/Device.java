package com.android.subaili.gifmaketool.stubs;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.android.subaili.gifmaketool.model.AllPhotoModel;
import com.android.subaili.gifmaketool.model.AllVideoModel;
import com.android.subaili.gifmaketool.service.MediaStoreUpdateService;
import com.android.subaili.gifmaketool.utils.UtilData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device for the README's start command (not a test): Robolectric creates the app from
 * the manifest, the media store stand-in is filled from the files of -Dfolder as the media
 * scanner would, MediaStoreUpdateService is started with -Daction, and what it did is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getClass().getName());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        for (File file : new File(System.getProperty("folder", ".")).listFiles()) {
            String name = file.getName();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            app.getContentResolver().insert(mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        Object videos = UtilData.mAllVideoList, photos = UtilData.mAllPhotoList, gifs = UtilData.mAllGifList;
        Robolectric.buildService(MediaStoreUpdateService.class, new Intent()
                .putExtra("mediastore_action", Integer.parseInt(System.getProperty("action", "1")))).create().startCommand(0, 1);
        // Each scan ends by putting a new list in place; an action that starts no scan ends in two seconds.
        for (int i = 0; i < 200 && (videos == UtilData.mAllVideoList || photos == UtilData.mAllPhotoList || gifs == UtilData.mAllGifList); i++) {
            Thread.sleep(10);
        }
        print("videos", UtilData.mAllVideoList);
        print("photos", UtilData.mAllPhotoList);
        print("gifs", UtilData.mAllGifList);
        System.out.println("flags: video " + UtilData.UPDATE_VIDEO_FLAG + ", photo " + UtilData.UPDATE_PHOTO_FLAG + ", gif " + UtilData.UPDATE_GIF_FLAG);
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + intent.getAction());
        }
    }

    private static void print(String title, List<?> list) {
        System.out.println(title + ":");
        for (Object item : list) {
            if (item instanceof AllVideoModel) {
                AllVideoModel video = (AllVideoModel) item;
                System.out.println("  " + video.name + "  " + video.size + " bytes  " + video.modified);
            } else {
                AllPhotoModel photo = (AllPhotoModel) item;
                System.out.println("  " + photo.name + "  " + photo.size + " bytes  " + photo.modified);
            }
        }
    }
}
