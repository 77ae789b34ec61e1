/*
 * Parcelable result of binding a phone number, so it can be passed between screens in an intent or
 * bundle.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定手机号结果；rmb 为奖励金额，单位分
 */
public class BindPhoneInfo implements Parcelable {
    public String nickname;
    public String phone;
    public int rmb;
    public String user_id;

    public BindPhoneInfo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: nickname, phone, rmb, user_id.
     * Changing one order without the other mixes up the fields.
     */
    protected BindPhoneInfo(Parcel in) {
        nickname = in.readString();
        phone = in.readString();
        rmb = in.readInt();
        user_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(phone);
        dest.writeInt(rmb);
        dest.writeString(user_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this field; the platform uses it to rebuild single instances and arrays
     * from a parcel.
     */
    public static final Creator<BindPhoneInfo> CREATOR = new Creator<BindPhoneInfo>() {
        @Override
        public BindPhoneInfo createFromParcel(Parcel in) {
            return new BindPhoneInfo(in);
        }

        @Override
        public BindPhoneInfo[] newArray(int size) {
            return new BindPhoneInfo[size];
        }
    };
}
