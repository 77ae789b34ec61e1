/*
 * Describes a bonus pool: identifiers, a start and end time, total and remaining amounts, a wait
 * time in seconds and a nested AccountInfo, all Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in one fixed order. account_info is nested through AccountInfo's
 * own CREATOR.
 */
package com.renmelio.personal.fastread.doudou.module.personal.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BonusPool implements Parcelable {

    /**
     * Sentinel for wait_seconds, which starts at this value until it is assigned. A parcel round
     * trip keeps -1 unchanged.
     */
    public static final long NO_CONFIG = -1;

    public String bonus_id;
    public String app_id;
    public String number;
    public String number_name;
    public String start_time;
    public String end_time;
    public String total_amount;
    public String residue_amount;
    public long   wait_seconds = NO_CONFIG;
    public AccountInfo account_info;

    public BonusPool() {}

    protected BonusPool(Parcel in) {
        bonus_id = in.readString();
        app_id = in.readString();
        number = in.readString();
        number_name = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        total_amount = in.readString();
        residue_amount = in.readString();
        wait_seconds = in.readLong();
        // Passing AccountInfo's class loader lets readParcelable rebuild the nested object through
        // its CREATOR. A null account_info written by writeParcelable reads back as null.
        account_info = in.readParcelable(AccountInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bonus_id);
        dest.writeString(app_id);
        dest.writeString(number);
        dest.writeString(number_name);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(total_amount);
        dest.writeString(residue_amount);
        dest.writeLong(wait_seconds);
        dest.writeParcelable(account_info, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BonusPool> CREATOR = new Creator<BonusPool>() {
        @Override
        public BonusPool createFromParcel(Parcel in) {
            return new BonusPool(in);
        }

        @Override
        public BonusPool[] newArray(int size) {
            return new BonusPool[size];
        }
    };
}
