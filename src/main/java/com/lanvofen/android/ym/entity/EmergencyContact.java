package com.lanvofen.android.ym.entity;

/**
 * An emergency contact of the user; relationship is the 1-based index of the relation list.
 */
public class EmergencyContact {
    public int id;
    public String name;
    public String phone;
    public String relationship;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
