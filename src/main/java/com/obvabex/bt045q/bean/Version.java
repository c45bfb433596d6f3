/*
 * Holds three ints (patch, major, minor), an id, and four strings (build, log and two date
 * strings), and lets the object travel between Android components as a Parcelable. writeToParcel
 * and readFromParcel must use the same field order, because a Parcel is read back in sequence with
 * no field names. CREATOR rebuilds each instance through the Parcel constructor.
 */
package com.obvabex.bt045q.bean;

import android.os.Parcel;
import android.os.Parcelable;

import base.BaseBean;

public class Version extends BaseBean implements Parcelable {

    private int patch;
    private int major;
    private int minor;
    private String build;
    private String log;
    private int id;
    private String create_date;
    private String update_date;

    public Version() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them: patch, major, minor, build,
     * log, id and the two dates. Changing the order in one method but not the other shifts every
     * later value into the wrong field.
     */
    public void readFromParcel(Parcel parcel) {
        this.patch = parcel.readInt();
        this.major = parcel.readInt();
        this.minor = parcel.readInt();
        this.build = parcel.readString();
        this.log = parcel.readString();
        this.id = parcel.readInt();
        this.create_date = parcel.readString();
        this.update_date = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.patch);
        parcel.writeInt(this.major);
        parcel.writeInt(this.minor);
        parcel.writeString(this.build);
        parcel.writeString(this.log);
        parcel.writeInt(this.id);
        parcel.writeString(this.create_date);
        parcel.writeString(this.update_date);
    }

    /**
     * CREATOR calls this constructor, which delegates to readFromParcel so both entry points share
     * one read order.
     */
    public Version(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Android finds this static field by name when unparcelling; newArray supplies typed arrays
     * for parcelled lists.
     */
    public static final Creator<Version> CREATOR = new Creator() {
        @Override
        public Version createFromParcel(Parcel parcel) {
            return new Version(parcel);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBuild() {
        return build;
    }

    public String getCreate_date() {
        return create_date;
    }

    public int getId() {
        return id;
    }

    public String getLog() {
        return log;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }
}
