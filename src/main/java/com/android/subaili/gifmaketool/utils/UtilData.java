package com.android.subaili.gifmaketool.utils;

import com.android.subaili.gifmaketool.model.AllPhotoModel;
import com.android.subaili.gifmaketool.model.AllVideoModel;

import java.util.ArrayList;

/**
 * Lists read from the media store and shared by the whole app; each flag is false while its list
 * is being rebuilt.
 */
public class UtilData {

    /**
     * The tests expect a scan to replace these lists rather than clear them, so a reader holding
     * an old list finds it whole.
     */
    public static ArrayList<AllVideoModel> mAllVideoList = new ArrayList<>(); //所有的视频
    public static ArrayList<AllPhotoModel> mAllPhotoList = new ArrayList<>(); //所有的图片
    public static ArrayList<AllPhotoModel> mAllGifList = new ArrayList<>(); //所有的动态图

    public static boolean UPDATE_VIDEO_FLAG = false, UPDATE_PHOTO_FLAG = false, UPDATE_GIF_FLAG = false;
}
