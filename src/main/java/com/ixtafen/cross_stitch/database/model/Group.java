package com.ixtafen.cross_stitch.database.model;

import android.content.Context;

import java.io.File;

import com.ixtafen.cross_stitch.Preferences;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

/**
 * A group of pictures, bought as a whole; state holds the flag bits.
 */
@Entity(nameInDb = "t_group")
public class Group {
    @Id
    @Property(nameInDb = "CODE")
    private Long code;
    @Property(nameInDb = "CATEGORY")
    private long category;
    @Property(nameInDb = "COVER_URI")
    private String coverUri;
    @Property(nameInDb = "COVER_PATH")
    private String coverPath;
    @Property(nameInDb = "PRICE")
    private int price;
    @Property(nameInDb = "SIZE")
    private int size;
    @Property(nameInDb = "VISIBLE_DATE")
    private int visibleDate;
    @Property(nameInDb = "PURCHASE_TIME")
    private long purchaseTime;
    @Property(nameInDb = "UUID")
    private String uuid;
    @Property(nameInDb = "STATE")
    private int state;

    @Generated
    public Group(Long code, long category, String coverUri, String coverPath, int price, int size, int visibleDate, long purchaseTime, String uuid, int state) {
        this.code = code;
        this.category = category;
        this.coverUri = coverUri;
        this.coverPath = coverPath;
        this.price = price;
        this.size = size;
        this.visibleDate = visibleDate;
        this.purchaseTime = purchaseTime;
        this.uuid = uuid;
        this.state = state;
    }

    @Generated
    public Group() {
    }

    public Long getCode() {
        return this.code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public long getCategory() {
        return this.category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public String getCoverUri() {
        return this.coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getVisibleDate() {
        return this.visibleDate;
    }

    public void setVisibleDate(int visibleDate) {
        this.visibleDate = visibleDate;
    }

    public long getPurchaseTime() {
        return this.purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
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

    /** Flag 1: bought with coins or otherwise unlocked. */
    public boolean isUnlock() {
        return hasFlag(1);
    }

    /** Flag 4: free group. */
    public boolean isFree() {
        return hasFlag(4);
    }

    /** The visible date moved by the day offset of the content calendar. */
    public int getActualVisibleDate() {
        return visibleDate + Preferences.INSTANCE.getDayOffset().getValue();
    }

    public String createCoverPath(Context context) {
        File dir = new File(context.getFilesDir(), "cover");
        dir.mkdirs();
        return new File(dir, code + ".png").getAbsolutePath();
    }

}
