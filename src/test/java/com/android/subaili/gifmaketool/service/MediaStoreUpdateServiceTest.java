/*
 * Robolectric tests for MediaStoreUpdateService, run against MediaStoreStub registered as the
 * "media" provider and filled with two video rows, five image rows and one image row whose file is
 * deleted. The mediastore_action extra picks the scan: 1 rebuilds all three shared UtilData lists,
 * 2, 3 and 4 rebuild videos, photos and gifs, and a missing or other value starts nothing. Scans
 * finish off the test thread, so each test waits until a list reference in UtilData changes, since
 * a scan puts a new list in place instead of filling the old one.
 */
package com.android.subaili.gifmaketool.service;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.subaili.gifmaketool.model.AllPhotoModel;
import com.android.subaili.gifmaketool.stubs.MediaStoreStub;
import com.android.subaili.gifmaketool.utils.UtilData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUpdateServiceTest {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        insert(VIDEO, "a.mp4", "video/mp4", 100);
        insert(VIDEO, "b.3gp", "video/3gpp", 200);
        insert(IMAGES, "old.jpg", "image/jpeg", 100);
        insert(IMAGES, "new.png", "image/png", 300);
        insert(IMAGES, "mid.bmp", "image/bmp", 200);
        insert(IMAGES, "x.webp", "image/webp", 400);
        insert(IMAGES, "a.gif", "image/gif", 100);
        // The row stays in the table but its file is removed; the expected photo list has no
        // gone.jpg, so rows whose file is missing must be left out.
        insert(IMAGES, "gone.jpg", "image/jpeg", 500).delete();
        // The lists are static and outlive each test, so fresh ones keep earlier results out of
        // the reference and size checks.
        UtilData.mAllVideoList = new ArrayList<>();
        UtilData.mAllPhotoList = new ArrayList<>();
        UtilData.mAllGifList = new ArrayList<>();
    }

    private File insert(Uri table, String name, String mime, long modified) throws Exception {
        File file = folder.newFile(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        app.getContentResolver().insert(table, values);
        return file;
    }

    private static void start(int action) {
        Robolectric.buildService(MediaStoreUpdateService.class, new Intent().putExtra("mediastore_action", action))
                .create().startCommand(0, 1);
    }

    /** Each scan ends by putting a new list in place. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times 10 ms, about five seconds, before the final assert fails the
        // test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<?>[] lists() {
        return new List<?>[]{UtilData.mAllVideoList, UtilData.mAllPhotoList, UtilData.mAllGifList};
    }

    private static List<String> names(List<AllPhotoModel> list) {
        return list.stream().map(photo -> photo.name).collect(Collectors.toList());
    }

    @Test
    public void actionAllRebuildsEveryListNewestFirst() throws Exception {
        UtilData.mAllPhotoList.add(new AllPhotoModel());
        List<?>[] before = lists();
        start(1);
        // Waiting on the gif list alone relies on it being replaced last, matching the broadcast
        // order asserted below.
        await(() -> UtilData.mAllGifList != before[2]);
        // A reader still holding the old list finds it whole.
        assertEquals(1, before[1].size());

        assertEquals(1, UtilData.mAllVideoList.size());
        assertEquals("a.mp4", UtilData.mAllVideoList.get(0).name);
        // date_modified is stored in seconds, so 100 becomes 100 × 1000 = 100000 ms, formatted in
        // the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(100000)),
                UtilData.mAllVideoList.get(0).modified);
        // Newest first by date_modified: 300, 200, 100; x.webp (400) and a.gif are not expected in
        // the photo list, and only a.mp4 among the videos.
        assertEquals(Arrays.asList("new.png", "mid.bmp", "old.jpg"), names(UtilData.mAllPhotoList));
        assertEquals(Arrays.asList("a.gif"), names(UtilData.mAllGifList));
        assertTrue(UtilData.UPDATE_VIDEO_FLAG && UtilData.UPDATE_PHOTO_FLAG && UtilData.UPDATE_GIF_FLAG);
        assertEquals(Arrays.asList("android.intent.subaili.action.ALL_VIDEO_UPDATE",
                        "android.intent.subaili.action.ALL_PHOTO_UPDATE", "android.intent.subaili.action.ALL_GIF_UPDATE"),
                shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList()));
    }

    @Test
    public void eachSingleActionRebuildsOnlyItsOwnList() throws Exception {
        // Expected sizes for actions 2, 3 and 4: one video, three photos, one gif, as in the full
        // scan.
        int[] sizes = {1, 3, 1};
        for (int own = 0; own < 3; own++) {
            List<?>[] before = lists();
            int i = own;
            start(own + 2);
            await(() -> lists()[i] != before[i]);
            assertEquals(sizes[own], lists()[own].size());
            for (int other = 0; other < 3; other++) {
                // Only the list of the started action may be a new object; the other two must keep
                // their reference.
                assertEquals(other == own, lists()[other] != before[other]);
            }
        }
    }

    @Test
    public void missingOrUnknownActionStartsNothing() throws Exception {
        Robolectric.buildService(MediaStoreUpdateService.class, new Intent()).create().startCommand(0, 1);
        start(5);
        // There is no change to poll for, so a fixed wait gives any wrongly started scan time to
        // broadcast.
        Thread.sleep(300);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void mediaStoreChangesRebuildTheirLists() throws Exception {
        // Only created, never started: the lists must then be rebuilt from the service watching
        // media store changes.
        Robolectric.buildService(MediaStoreUpdateService.class).create();
        List<?>[] before = lists();
        insert(IMAGES, "b.gif", "image/gif", 600);
        // Running the main looper delivers the change notification sent by the stub's insert.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> UtilData.mAllPhotoList != before[1] && UtilData.mAllGifList != before[2]);
        // A new gif row rebuilds both the photo and gif lists, yet photos stay at three, so gifs
        // are not counted as photos.
        assertEquals(3, UtilData.mAllPhotoList.size());
        assertEquals(Arrays.asList("b.gif", "a.gif"), names(UtilData.mAllGifList));
        assertTrue(UtilData.mAllVideoList == before[0]);

        insert(VIDEO, "c.mp4", "video/mp4", 600);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> UtilData.mAllVideoList.size() == 2);
    }
}
