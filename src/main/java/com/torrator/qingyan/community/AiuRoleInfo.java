/*
 * Role record that Android can pass between components as a Parcelable: it is written field by
 * field and rebuilt through CREATOR in the same order.
 */
package com.torrator.qingyan.community;

import android.os.Parcel;
import android.os.Parcelable;

public class AiuRoleInfo implements Parcelable {
    /**
     * Used by the framework to rebuild single instances and typed arrays from a parcel.
     */
    public static final Parcelable.Creator<AiuRoleInfo> CREATOR = new Parcelable.Creator<AiuRoleInfo>() {
        @Override
        public AiuRoleInfo createFromParcel(Parcel parcel) {
            return new AiuRoleInfo(parcel);
        }

        @Override
        public AiuRoleInfo[] newArray(int size) {
            return new AiuRoleInfo[size];
        }
    };
    public String avatarLink;
    public String background;
    public boolean enabled;
    public String greeting;
    public String name;
    public int roleId;
    public String summary;

    /**
     * Reads must follow the exact order of writeToParcel; swapping two reads would put values into
     * the wrong fields without any error.
     */
    public AiuRoleInfo(Parcel parcel) {
        this.roleId = parcel.readInt();
        this.name = parcel.readString();
        this.avatarLink = parcel.readString();
        this.background = parcel.readString();
        this.greeting = parcel.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel stores for
        // enabled.
        this.enabled = parcel.readByte() != 0;
        this.summary = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.roleId);
        parcel.writeString(this.name);
        parcel.writeString(this.avatarLink);
        parcel.writeString(this.background);
        parcel.writeString(this.greeting);
        parcel.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        parcel.writeString(this.summary);
    }
}
