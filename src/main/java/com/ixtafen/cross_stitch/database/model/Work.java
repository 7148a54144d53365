package com.ixtafen.cross_stitch.database.model;

import android.content.Context;

import java.io.File;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

/**
 * The player's work on one picture; its stitch state is the CrossStitch row with the same timestamp.
 */
@Entity(nameInDb = "t_work")
public class Work {
    @Id
    @Property(nameInDb = "TIMESTAMP")
    private Long timestamp;
    @Property(nameInDb = "PICTURE")
    private long picture;
    @Property(nameInDb = "PREVIEW")
    private String preview;
    @Property(nameInDb = "THUMBNAIL")
    private String thumbnail;
    @Property(nameInDb = "LAST_UPDATE_TIME")
    private long lastUpdateTime;
    @Property(nameInDb = "REMAIN_NUM")
    private int remainNum;
    @Property(nameInDb = "SHARE_LINK")
    private String shareLink;
    @Property(nameInDb = "UUID")
    private String uuid;
    @Property(nameInDb = "STATE")
    private int state;

    @Generated
    public Work(Long timestamp, long picture, String preview, String thumbnail, long lastUpdateTime, int remainNum, String shareLink, String uuid, int state) {
        this.timestamp = timestamp;
        this.picture = picture;
        this.preview = preview;
        this.thumbnail = thumbnail;
        this.lastUpdateTime = lastUpdateTime;
        this.remainNum = remainNum;
        this.shareLink = shareLink;
        this.uuid = uuid;
        this.state = state;
    }

    @Generated
    public Work() {
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public long getPicture() {
        return this.picture;
    }

    public void setPicture(long picture) {
        this.picture = picture;
    }

    public String getPreview() {
        return this.preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getRemainNum() {
        return this.remainNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public String getShareLink() {
        return this.shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** True when every bit of flag is set in state. */
    public boolean hasFlag(int flag) {
        return (state & flag) == flag;
    }

    /** Adds the bits of flag to state; bits already set stay. */
    public void setFlag(int flag) {
        state |= flag;
    }

    public int getFlag() {
        return state;
    }

    public void clearFlag(int flag) {
        state &= ~flag;
    }

    /** A new file name on every call. */
    public String createThnPath(Context context) {
        File dir = new File(context.getFilesDir(), "thumbnail");
        dir.mkdirs();
        return new File(dir, timestamp + "_" + System.nanoTime() + ".png").getAbsolutePath();
    }

}
