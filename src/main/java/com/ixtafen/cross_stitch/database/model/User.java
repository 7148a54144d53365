package com.ixtafen.cross_stitch.database.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

/**
 * A signed-in user; state bit 1 marks the local one.
 */
@Entity(nameInDb = "t_user")
public class User {
    @Id
    @Property(nameInDb = "_id")
    private Long id;
    @Property(nameInDb = "UUID")
    private String uuid;
    @Property(nameInDb = "STATE")
    private int state;

    @Generated
    public User(Long id, String uuid, int state) {
        this.id = id;
        this.uuid = uuid;
        this.state = state;
    }

    @Generated
    public User() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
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

}
