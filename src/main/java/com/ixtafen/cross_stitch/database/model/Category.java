package com.ixtafen.cross_stitch.database.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Generated;

/**
 * A category tab; order_ is its place.
 */
@Entity(nameInDb = "t_category")
public class Category {
    @Id
    @Property(nameInDb = "CODE")
    private Long code;
    @Property(nameInDb = "ORDER_")
    private int order_;

    @Generated
    public Category(Long code, int order_) {
        this.code = code;
        this.order_ = order_;
    }

    @Generated
    public Category() {
    }

    public Long getCode() {
        return this.code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public int getOrder_() {
        return this.order_;
    }

    public void setOrder_(int order_) {
        this.order_ = order_;
    }

}
