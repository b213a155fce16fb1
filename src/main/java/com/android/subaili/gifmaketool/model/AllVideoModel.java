/*
 * Plain mutable record of one video's path, name, resolution, size, duration and date.
 */
package com.android.subaili.gifmaketool.model;

public class AllVideoModel {

    public String name = null, path = null, resolution = null, modified = null; //文件路径
    public long size = 0, duration = 0;
}
