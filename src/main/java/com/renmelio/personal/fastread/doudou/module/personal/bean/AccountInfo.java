/*
 * Holds a user's three balances, kept as strings, and an unlock flag, and makes them Parcelable so
 * they can pass between Android components. writeToParcel and the Parcel constructor write and
 * read the fields in the same order, and CREATOR depends on that match to rebuild instances.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    /**
     * 智豆余额
     */
    public String account_balance;
    /**
     * 金币余额
     */
    public String beans_balance;
    /**
     * 现金余额
     */
    public String rmb_balance;
    /**
     * 是否已解锁，1，未解锁，2已解锁，需要用户绑定微信
     */
    public int unlock;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor. A new field has to be added at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account_balance);
        dest.writeString(this.beans_balance);
        dest.writeString(this.rmb_balance);
        dest.writeInt(this.unlock);
    }

    public AccountInfo() {
    }

    protected AccountInfo(Parcel in) {
        this.account_balance = in.readString();
        this.beans_balance = in.readString();
        this.rmb_balance = in.readString();
        this.unlock = in.readInt();
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
