/*
 * Holds one region's agreement settings (version, URL and a push-switch flag), filled from JSON
 * through Gson SerializedName keys and passed between components as a Parcelable. The parcel
 * layout is three strings followed by two bytes. The Parcel constructor, readFromParcel and
 * writeToParcel must all keep that same order, or fields will be read into the wrong slots.
 */
package com.xd.intl.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AgreementConfig implements Parcelable {
    public static final Creator<AgreementConfig> CREATOR = new Creator<AgreementConfig>() {
        @Override
        public AgreementConfig createFromParcel(Parcel in) {
            return new AgreementConfig(in);
        }

        @Override
        public AgreementConfig[] newArray(int size) {
            return new AgreementConfig[size];
        }
    };
    @SerializedName("agreementRegion")
    public String agreementRegion;
    @SerializedName("agreementVersion")
    public String agreementVersion;
    @SerializedName("agreementUrl")
    public String agreementUrl;
    @SerializedName("isKRPushServiceSwitchEnable")
    public boolean isKRPushServiceSwitchEnable;
    /**
     * Has no SerializedName key and starts as false until the code sets it; it still travels in
     * the parcel.
     */
    public boolean isUserAgreementUploaded = false;

    /**
     * Used by CREATOR to rebuild an instance in the order writeToParcel wrote it.
     */
    protected AgreementConfig(Parcel in) {
        this.agreementRegion = in.readString();
        this.agreementVersion = in.readString();
        this.agreementUrl = in.readString();
        // Booleans travel as single bytes; any non-zero byte reads back as true.
        this.isKRPushServiceSwitchEnable = in.readByte() != 0;
        this.isUserAgreementUploaded = in.readByte() != 0;
    }

    public AgreementConfig() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Overwrites the fields of an existing instance from a parcel, in the same order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel in) {
        this.agreementRegion = in.readString();
        this.agreementVersion = in.readString();
        this.agreementUrl = in.readString();
        this.isKRPushServiceSwitchEnable = in.readByte() != 0;
        this.isUserAgreementUploaded = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "AgreementConfig{" +
                "agreementRegion='" + agreementRegion + '\'' +
                ", agreementVersion='" + agreementVersion + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", isKRPushServiceSwitchEnable=" + isKRPushServiceSwitchEnable +
                ", isUserAgreementUploaded=" + isUserAgreementUploaded +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.agreementRegion);
        dest.writeString(this.agreementVersion);
        dest.writeString(this.agreementUrl);
        // Writes 1 for true and 0 for false, which the readers map back through the non-zero test.
        dest.writeByte((byte) (this.isKRPushServiceSwitchEnable ? 1 : 0));
        dest.writeByte((byte) (this.isUserAgreementUploaded ? 1 : 0));
    }
}
