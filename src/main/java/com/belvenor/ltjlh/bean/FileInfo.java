package com.belvenor.ltjlh.bean;

/**
 * A file found on the storage; sent between activities as Gson JSON.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    public long fileSize;
    public String time;
    public boolean isSelected;
}
