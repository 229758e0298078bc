/*
 * Holds one download: an identifier, a source url, a target path, a resume flag and a callback,
 * plus status and progress that whoever runs it can change. The constructor rejects empty fields
 * and any url OkHttp cannot parse, so every instance has a parseable url. Two subclasses add
 * either a long or a string of extra data.
 */
package com.talrobex.superboost.download;

import android.text.TextUtils;

import com.talrobex.superboost.download2.DownloadManager;

import okhttp3.HttpUrl;

/**
 * 通用下载条目
 */
public class DownloadItem {
    public String id = "";
    //下载链接
    public String url = "";
    //下载路径
    public String filePath = "";
    /**
     * Starts at 0 and changes only through setStatus; this class gives the values no meaning.
     */
    private int status = 0;
    public float progress = 0;
    public boolean deleteOnAbort = false;
    public boolean allowResume = false;
    
    public DownloadManager.DownloadCallback listener;
    
    /**
     * Throws IllegalArgumentException when id, url or filePath is null or empty, before any field
     * is assigned.
     */
    public DownloadItem(String id, String url, String filePath, boolean allowResume, DownloadManager.DownloadCallback listener) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("DownloadItem id/url/filePath is empty.");
        }
    
        // Urls for which HttpUrl.parse returns null are rejected here.
        if (HttpUrl.parse(url) == null) {
            throw new IllegalArgumentException("DownloadItem unexpected url: " + url);
        }
        
        this.id = id;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
        this.allowResume = allowResume;
    }
    
    public int getStatus() {
        return status;
    }
    
    @Override
    public String toString() {
        // Includes only id, url, filePath, status and progress; the listener and the flags are
        // left out.
        return "DownloadItem{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                '}';
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    /**
     * 携带长整形 额外信息
     */
    public static class LongDownloadItem extends DownloadItem {
        public LongDownloadItem(String id, String url, String filePath, boolean allowResume, long extraValue, DownloadManager.DownloadCallback listener) {
            super(id, url, filePath, allowResume, listener);
            this.extraValue = extraValue;
        }
        
        /**
         * Set by the constructor after the super call, and public, so callers can change it later.
         */
        public long extraValue;
    }

    public static class TextDownloadItem extends DownloadItem {
        //文本额外信息
        public String extraText;
        public TextDownloadItem(String id, String url, String filePath, boolean allowResume, String extraText, DownloadManager.DownloadCallback listener) {
            super(id, url, filePath, allowResume, listener);
            this.extraText = extraText;
        }
    }
}
