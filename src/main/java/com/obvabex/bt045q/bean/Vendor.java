/*
 * Holds one vendor record, mostly Strings plus an int id, that other code sets and reads through
 * accessors. It is also a Parcelable: writeToParcel flattens the 14 fields in a fixed sequence,
 * and readFromParcel, called by the Parcel constructor that CREATOR uses, reads them back in that
 * same sequence. Keeping the two sequences identical is the one rule the file depends on.
 */
package com.obvabex.bt045q.bean;

import android.os.Parcel;
import android.os.Parcelable;

import base.BaseModel;

/**
 * Adds storage, accessors and Parcelable support to BaseModel; fields stay null, and id 0, until
 * set or read from a parcel.
 */
public class Vendor extends BaseModel implements Parcelable {

    private int id;
    private String vol_dec;
    private String protocol;
    private String tv;
    private String equipment_model;
    private String vol_inc;
    private String mute;
    private String equipment_type;
    private String brand;
    private String customer_code;
    private String signal;
    private String pnd;
    private String source;
    /**
     * Held as a String here, while Protocol keeps carrier_frequency as an int.
     */
    private String carrier_frequency;

    public Vendor() {
    }

    /**
     * Public, so it can also refill an existing Vendor; each of the 14 fields is overwritten from
     * the parcel's current position. The single int, id, is the seventh value, so a reader must
     * consume six Strings before it.
     */
    public void  readFromParcel(Parcel dest){
        this.vol_dec = dest.readString();
         this.protocol =dest.readString();
         this.tv=dest.readString();
         this.equipment_model=dest.readString();
         this.vol_inc=dest.readString();
         this.mute=dest.readString();
         this.id=dest.readInt();
         this.equipment_type=dest.readString();
         this.brand = dest.readString();
         this.customer_code=dest.readString();
         this.signal=dest.readString();
         this.pnd=dest.readString();
         this.source=dest.readString();
         this.carrier_frequency=dest.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vol_dec);
        dest.writeString(protocol);
        dest.writeString(tv);
        dest.writeString(equipment_model);
        dest.writeString(vol_inc);
        dest.writeString(mute);
        dest.writeInt(id);
        dest.writeString(equipment_type);
        dest.writeString(brand);
        dest.writeString(customer_code);
        dest.writeString(signal);
        dest.writeString(pnd);
        dest.writeString(source);
        dest.writeString(carrier_frequency);
    }
    /**
     * Android finds this public static final CREATOR to rebuild a Vendor; newArray returns slots
     * that are all null.
     */
    public static final Parcelable.Creator<Vendor> CREATOR = new Parcelable.Creator() {
        @Override
        public Vendor createFromParcel(Parcel in) {
            return new Vendor(in);
        }
        @Override
        public Vendor[] newArray(int size) {
            return new Vendor[size];
        }
    };
    /**
     * Delegates to readFromParcel, so both entry points share one read order.
     */
    public Vendor(Parcel dest) {
        readFromParcel(dest);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getters and setters below store and return values as given, with no checks, so any String
     * here may be null.
     */
    public String getBrand() {
        return brand;
    }

    public String getCarrier_frequency() {
        return carrier_frequency;
    }

    public String getCustomer_code() {
        return customer_code;
    }

    public String getEquipment_model() {
        return equipment_model;
    }

    public String getEquipment_type() {
        return equipment_type;
    }

    public int getId() {
        return id;
    }

    public String getMute() {
        return mute;
    }

    public String getPnd() {
        return pnd;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getSignal() {
        return signal;
    }

    public String getSource() {
        return source;
    }

    public String getTv() {
        return tv;
    }

    public String getVol_dec() {
        return vol_dec;
    }

    public String getVol_inc() {
        return vol_inc;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCarrier_frequency(String carrier_frequency) {
        this.carrier_frequency = carrier_frequency;
    }

    public void setCustomer_code(String customer_code) {
        this.customer_code = customer_code;
    }

    public void setEquipment_model(String equipment_model) {
        this.equipment_model = equipment_model;
    }

    public void setEquipment_type(String equipment_type) {
        this.equipment_type = equipment_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMute(String mute) {
        this.mute = mute;
    }

    public void setPnd(String pnd) {
        this.pnd = pnd;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }

    public void setVol_dec(String vol_dec) {
        this.vol_dec = vol_dec;
    }

    public void setVol_inc(String vol_inc) {
        this.vol_inc = vol_inc;
    }


}
