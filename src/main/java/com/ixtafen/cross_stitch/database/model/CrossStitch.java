package com.ixtafen.cross_stitch.database.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

/**
 * The saved stitch state of a work, encoded by StitchBean.
 */
@Entity(nameInDb = "t_cross_stitch")
public class CrossStitch {
    @Id
    @Property(nameInDb = "TIMESTAMP")
    private Long timestamp;
    @Property(nameInDb = "DATA")
    private byte[] data;

    @Generated
    public CrossStitch(Long timestamp, byte[] data) {
        this.timestamp = timestamp;
        this.data = data;
    }

    @Generated
    public CrossStitch() {
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
