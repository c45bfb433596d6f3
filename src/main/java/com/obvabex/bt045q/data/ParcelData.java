/*
 * Carries one account string across Android component boundaries as a Parcelable. The parcel holds
 * only that string: writeToParcel writes it, and CREATOR reads it back into a new instance.
 */
package com.obvabex.bt045q.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelData implements Parcelable {
    public static final Parcelable.Creator<ParcelData> CREATOR = new Parcelable.Creator() {
        @Override
        public ParcelData createFromParcel(Parcel parcel) {
            // Builds the object with the no-arg constructor and then overwrites account, so the ""
            // default only lasts until readString returns.
            ParcelData parcelData = new ParcelData();
            parcelData.account = parcel.readString();
            return parcelData;
        }

        @Override
        public ParcelData[] newArray(int i) {
            return new ParcelData[i];
        }
    };
    public static final String KEY = "{00D2DF54-B448-415F-AB7C-E0C6B6D3E608}";
    /**
     * Starts as an empty string, but SetAccount or an unparcelled null can still make it null.
     */
    public String account = "";

    @Override
    public int describeContents() {
        return 0;
    }

    public String GetAccount() {
        return this.account;
    }

    public void SetAccount(String accountData) {
        this.account = accountData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.account);
    }
}
