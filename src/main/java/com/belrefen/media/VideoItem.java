/*
 * Holds one playlist entry for MediaController, which reads it when it picks and starts a video.
 * It carries a title, local and remote addresses, duration, type, an encryption flag, key data and
 * progress fields.
 */
package com.belrefen.media;

/**
 * 视频点
 */
public class VideoItem {

    private String title;// 视频标题
    private String cdnUrl; // CDN 地址
    private String localUrl; // 本地地址
    /**
     * MediaController takes localUrl when this is true and remoteUrl otherwise.
     */
    private boolean local; // 是否存在本地地址
    /**
     * MediaController reads type 2 as having its key and iv in extra rather than fetched by
     * request.
     */
    private int type; // 播放方式
    private String remoteUrl; // 在线播放地址
    public int progress; // 播放进度
    public int total;

    /**
     * MediaController uses the keyed playback path for a positive duration and a plain URL for
     * zero or negative.
     */
    private int duration;
    public int index; // 视频节点
    public String remark = "";

    public String subtitle = "";

    public boolean selected = false;
    private boolean enabled = true;
    private boolean checked = false;
    /**
     * After auto-advance, MediaController starts encrypted items without waiting for
     * onPlayStopped.
     */
    private boolean encrypted;
    /**
     * Holds the hex AES key, then '|', then the 32-character hex iv.
     */
    private String extra;


    public String getTitle() {
        return title;
    }

    public void setCdnUrl(String url) {
        cdnUrl = url;
    }

    public void setLocal(boolean is) {
        local = is;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public int getType() {
        return type;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getProgress() {
        return progress;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isLocal() {
        return local;
    }

    public int getTotal() {
        return total;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "";
    }

}
