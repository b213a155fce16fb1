/*
 * Plain mutable record of one image's or GIF's path, name, size, date and orientation.
 */
package com.android.subaili.gifmaketool.model;

public class AllPhotoModel {

    public String name = null, path = null, modified = null; //文件路径
    public long size = 0;
    public int orientation = 0; //图片方向
    public int number = 0; //序号，定义的内部值
}
