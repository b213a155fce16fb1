/*
 * Keeps the shared media lists in UtilData current by querying MediaStore on background threads.
 * The "mediastore_action" extra of a start intent picks what to reload: 1 reloads all three lists,
 * 2 videos, 3 photos and 4 GIFs. Observers registered in onCreate reload photos and GIFs when
 * images change, and videos when videos change. Each loader clears its UPDATE flag, builds a fresh
 * list that skips rows whose file is gone, publishes the list, sets the flag and sends a broadcast
 * for screens to re-read. The loaders are synchronized on the service, so overlapping reloads run
 * one after another.
 */
package com.android.subaili.gifmaketool.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import com.android.subaili.gifmaketool.model.AllPhotoModel;
import com.android.subaili.gifmaketool.model.AllVideoModel;
import com.android.subaili.gifmaketool.utils.Tools;
import com.android.subaili.gifmaketool.utils.UtilData;

import java.util.ArrayList;

public class MediaStoreUpdateService extends Service {

    private Context mContext;
    private PhotoObserver photoObserver;
    private VideoObserver videoObserver;

    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so their order here does not
     * matter.
     */
    private static final String[] videoColumns = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_MODIFIED};
    private static final String[] photoColumns = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED};

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        /**
         * 照片数据库监听
         */
        photoObserver = new PhotoObserver(new Handler());
        // Passing true for descendants makes changes to single item URIs under the collection fire
        // the observer too, not just changes to the collection URI.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, photoObserver);

        /**
         * 视频数据库监听
         */
        videoObserver = new VideoObserver(new Handler());
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops the observers from starting new loader threads once the
        // service is being torn down.
        getContentResolver().unregisterContentObserver(photoObserver);
        getContentResolver().unregisterContentObserver(videoObserver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent or one without extras starts no reload. A bundle without the key reads as
        // 0, which falls to the default branch.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int mediastore_action = bundle.getInt("mediastore_action");
                switch (mediastore_action) {
                    case 1:
                        new GetMediaStoreThread(mContext).start();
                        break;
                    case 2:
                        new GetAllVideoThread(mContext).start();
                        break;
                    case 3:
                        new GetAllPhotoThread(mContext).start();
                        break;
                    case 4:
                        new GetAllGifThread(mContext).start();
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs the three loaders one after another on one thread. Each loader already stores its own
     * list in UtilData, so the assignments here write the same list again.
     */
    private class GetMediaStoreThread extends Thread {

        private Context context;

        public GetMediaStoreThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // A new list replaces the old one; the old list is left whole for readers still
            // holding it.
            // 获取所有的视频
            UtilData.mAllVideoList = getAllVideo(context);
            // 获取所有的图片
            UtilData.mAllPhotoList = getAllPhoto(context);
            //获取所有的动态图
            UtilData.mAllGifList = getAllGif(context);
        }
    }

    /**
     * The single-list threads exist so one kind of media can be refreshed without re-querying the
     * others.
     */
    private class GetAllVideoThread extends Thread {

        private Context context;

        public GetAllVideoThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // 获取所有的视频
            UtilData.mAllVideoList = getAllVideo(context);
        }
    }

    private class GetAllPhotoThread extends Thread {

        private Context context;

        public GetAllPhotoThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // 获取所有的图片
            UtilData.mAllPhotoList = getAllPhoto(context);
        }
    }

    private class GetAllGifThread extends Thread {

        private Context context;

        public GetAllGifThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // 获取所有的动态图
            UtilData.mAllGifList = getAllGif(context);
        }
    }

    /**
     * Reads only "video/mp4" rows, newest first by DATE_MODIFIED. Any exception thrown while
     * querying or reading, including a null cursor failing on moveToNext, is caught. The rows read
     * so far are still published, and the flag is set and the broadcast sent.
     */
    private synchronized ArrayList<AllVideoModel> getAllVideo(Context context) {
        // While the flag is false, readers can tell the video list is being rebuilt.
        UtilData.UPDATE_VIDEO_FLAG = false;
        ArrayList<AllVideoModel> mVideoList = new ArrayList<>();
        // Try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, "mime_type=?", new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (cursor.moveToNext()) {
                AllVideoModel video = new AllVideoModel();
                video.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                //核对sd卡中是否还存在该文件
                if (!Tools.isExists(video.path)) {
                    continue;
                }
                video.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                video.resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                video.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                video.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                // MediaStore keeps DATE_MODIFIED in seconds since the epoch; it is read as text
                // and handed to Tools.getDateTime for formatting.
                video.modified = Tools.getDateTime(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)));

                mVideoList.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilData.mAllVideoList = mVideoList;
        //更新处理完成
        UtilData.UPDATE_VIDEO_FLAG = true;
        // The new list is in place before the flag and the broadcast, so a receiver reads it.
        context.sendBroadcast(new Intent("android.intent.subaili.action.ALL_VIDEO_UPDATE"));
        return mVideoList;
    }

    /**
     * Only JPEG, PNG and BMP are loaded here. GIFs are kept out and loaded into their own list by
     * getAllGif.
     */
    private synchronized ArrayList<AllPhotoModel> getAllPhoto(Context context) {
        UtilData.UPDATE_PHOTO_FLAG = false;
        ArrayList<AllPhotoModel> mPhotoList = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoColumns, "mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png", "image/bmp"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor.moveToNext()) {
                AllPhotoModel photo = new AllPhotoModel();
                photo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                //核对sd卡中是否还存在该文件
                if (!Tools.isExists(photo.path)) {
                    continue;
                }
                photo.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                // ORIENTATION is the rotation in degrees that MediaStore records for the image,
                // such as 0, 90, 180 or 270.
                photo.orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                photo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                photo.modified = Tools.getDateTime(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)));

                mPhotoList.add(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilData.mAllPhotoList = mPhotoList;
        //更新处理完成
        UtilData.UPDATE_PHOTO_FLAG = true;
        // Sent only after the list is published and the flag is set, so a receiver reading
        // UtilData sees the new photos.
        context.sendBroadcast(new Intent("android.intent.subaili.action.ALL_PHOTO_UPDATE"));
        return mPhotoList;
    }

    /**
     * Uses the same image columns and model as getAllPhoto, filtered to "image/gif".
     */
    private synchronized ArrayList<AllPhotoModel> getAllGif(Context context) {
        UtilData.UPDATE_GIF_FLAG = false;
        ArrayList<AllPhotoModel> mGifList = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoColumns, "mime_type=?", new String[]{"image/gif"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor.moveToNext()) {
                AllPhotoModel gif = new AllPhotoModel();
                gif.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                //核对sd卡中是否还存在该文件
                if (!Tools.isExists(gif.path)) {
                    continue;
                }
                gif.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                gif.orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                gif.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                gif.modified = Tools.getDateTime(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)));

                mGifList.add(gif);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilData.mAllGifList = mGifList;
        //更新处理完成
        UtilData.UPDATE_GIF_FLAG = true;
        // Sent after publishing, for the same reason as the photo and video broadcasts.
        context.sendBroadcast(new Intent("android.intent.subaili.action.ALL_GIF_UPDATE"));
        return mGifList;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * 相册数据库变化监听器
     */
    class PhotoObserver extends ContentObserver {

        public PhotoObserver(Handler handler) {
            super(handler);
        }

        /**
         * Kept empty because the two-argument overload is overridden and does not forward here.
         */
        @Override
        public void onChange(boolean selfChange) {
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Images and GIFs share the image collection, so any image change reloads both lists.
            // A burst of changes starts a pair of threads per change; they wait on the service
            // lock and each one runs a full query.
            new GetAllPhotoThread(mContext).start();
            new GetAllGifThread(mContext).start();
        }
    }

    /**
     * 视频数据库变化监听器
     */
    class VideoObserver extends ContentObserver {

        public VideoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Every video change starts a full reload thread, and these reloads run one at a time
            // through the synchronized getAllVideo.
            new GetAllVideoThread(mContext).start();
        }
    }
}
