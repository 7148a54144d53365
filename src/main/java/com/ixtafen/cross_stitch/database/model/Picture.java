package com.ixtafen.cross_stitch.database.model;

import android.content.Context;

import java.io.File;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

/**
 * A picture of a group (code = group code shl 8 or pos), an imported picture (group -1) or a gallery entry.
 */
@Entity(nameInDb = "t_picture")
public class Picture {
    /** Source and pixel files come from the APK assets. */
    public static final int STATE_INNER = 1;
    /** srcPath is on disk. */
    public static final int STATE_SRC_LOADED = 2;
    /** pixelsPath is on disk. */
    public static final int STATE_PIXEL_LOADED = 4;
    /** The picture has its local pixels (imports) or a work. */
    public static final int STATE_LOADED = 8;
    /** A picture the user imported; it has no group (-1). */
    public static final int STATE_IMPORT_PIC = 16;
    public static final int STATE_SHOW_IN_GALLERY = 32;
    /** A gallery entry with no picture to play. */
    public static final int STATE_ONLY_SHOW_IN_GALLERY = 64;
    /** Migrated from the old database. */
    public static final int STATE_OLD_VERSION = 128;
    /** Migrated, but its files or URIs are missing until a config names them. */
    public static final int STATE_OLD_VERSION_UNLOAD = 256;
    /** No bit: every stored picture counts as synced. */
    public static final int STATE_ENABLE = 0;

    @Id
    @Property(nameInDb = "CODE")
    private Long code;
    @Property(nameInDb = "group_")
    private long group;
    @Property(nameInDb = "POS")
    private int pos;
    @Property(nameInDb = "STATE")
    private int state;
    @Property(nameInDb = "ROWS")
    private int rows;
    @Property(nameInDb = "COLUMNS")
    private int columns;
    @Property(nameInDb = "PIXELS_URI")
    private String pixelsUri;
    @Property(nameInDb = "SRC_URI")
    private String srcUri;
    @Property(nameInDb = "PIXELS_PATH")
    private String pixelsPath;
    @Property(nameInDb = "SRC_PATH")
    private String srcPath;
    @Property(nameInDb = "FINISH_TIME")
    private long finishTime;
    @Property(nameInDb = "RECENT_ID")
    private Long recentId;
    @Property(nameInDb = "RECENT_PREVIEW")
    private String recentPreview;
    @Property(nameInDb = "RECENT_THN")
    private String recentThn;
    @Property(nameInDb = "FINAL_VIEW")
    private String finalView;

    @Generated
    public Picture(Long code, long group, int pos, int state, int rows, int columns, String pixelsUri, String srcUri, String pixelsPath, String srcPath, long finishTime, Long recentId, String recentPreview, String recentThn, String finalView) {
        this.code = code;
        this.group = group;
        this.pos = pos;
        this.state = state;
        this.rows = rows;
        this.columns = columns;
        this.pixelsUri = pixelsUri;
        this.srcUri = srcUri;
        this.pixelsPath = pixelsPath;
        this.srcPath = srcPath;
        this.finishTime = finishTime;
        this.recentId = recentId;
        this.recentPreview = recentPreview;
        this.recentThn = recentThn;
        this.finalView = finalView;
    }

    @Generated
    public Picture() {
    }

    public Long getCode() {
        return this.code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public long getGroup() {
        return this.group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRows() {
        return this.rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return this.columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getPixelsUri() {
        return this.pixelsUri;
    }

    public void setPixelsUri(String pixelsUri) {
        this.pixelsUri = pixelsUri;
    }

    public String getSrcUri() {
        return this.srcUri;
    }

    public void setSrcUri(String srcUri) {
        this.srcUri = srcUri;
    }

    public String getPixelsPath() {
        return this.pixelsPath;
    }

    public void setPixelsPath(String pixelsPath) {
        this.pixelsPath = pixelsPath;
    }

    public String getSrcPath() {
        return this.srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public long getFinishTime() {
        return this.finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public Long getRecentId() {
        return this.recentId;
    }

    public void setRecentId(Long recentId) {
        this.recentId = recentId;
    }

    public String getRecentPreview() {
        return this.recentPreview;
    }

    public void setRecentPreview(String recentPreview) {
        this.recentPreview = recentPreview;
    }

    public String getRecentThn() {
        return this.recentThn;
    }

    public void setRecentThn(String recentThn) {
        this.recentThn = recentThn;
    }

    public String getFinalView() {
        return this.finalView;
    }

    public void setFinalView(String finalView) {
        this.finalView = finalView;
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

    public String createSrcPath(Context context) {
        File dir = new File(context.getFilesDir(), "src");
        dir.mkdirs();
        return new File(dir, code + ".png").getAbsolutePath();
    }

    public String createPixelPath(Context context) {
        File dir = new File(context.getFilesDir(), "pixels");
        dir.mkdirs();
        return new File(dir, code + ".png").getAbsolutePath();
    }

}
