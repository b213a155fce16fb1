/*
 * Plain mutable record of a folder, its image count and how many of them are checked.
 */
package com.android.subaili.gifmaketool.model;

public class FolderListModel {

    public String dir = null, path = null, name = null; //文件夹路径
    public int count = 0; //文件夹图片张数
    public int checkcount = 0; //文件夹被选中图片张数
}
