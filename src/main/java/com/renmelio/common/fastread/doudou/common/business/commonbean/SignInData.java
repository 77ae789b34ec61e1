/*
 * Sign-in payload: one entry per day plus an Other block of totals. Both are parcelable, so the
 * whole object can cross an Intent or Bundle. Each constructor that reads a Parcel must match its
 * writeToParcel field for field, for this class and for Other.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 签到信息
 */
public class SignInData implements Parcelable {
    public List<SignInBeanNew> lists;
    public Other other;

    public SignInData() {
    }

    protected SignInData(Parcel in) {
        // The list is read with the element CREATOR, mirroring writeTypedList; a list written as
        // null comes back as null.
        lists = in.createTypedArrayList(SignInBeanNew.CREATOR);
        // Other is read with its own class loader so the framework can find the Other class and
        // its CREATOR; a null written by writeParcelable reads back as null.
        other = in.readParcelable(Other.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(lists);
        dest.writeParcelable(other, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignInData> CREATOR = new Creator<SignInData>() {
        @Override
        public SignInData createFromParcel(Parcel in) {
            return new SignInData(in);
        }

        @Override
        public SignInData[] newArray(int size) {
            return new SignInData[size];
        }
    };

    public static class Other implements Parcelable {
        public long current_time;//秒
        public int week;
        public int max_supplement_num;
        public int supplement_num;
        public String residue_amount;
        public String num;

        public Other() {
        }

        /**
         * Read order is one long, three ints and two strings, the same order writeToParcel uses
         * below.
         */
        protected Other(Parcel in) {
            current_time = in.readLong();
            week = in.readInt();
            max_supplement_num = in.readInt();
            supplement_num = in.readInt();
            residue_amount = in.readString();
            num = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any new field must be added here and in the Parcel constructor at the same position.
            dest.writeLong(current_time);
            dest.writeInt(week);
            dest.writeInt(max_supplement_num);
            dest.writeInt(supplement_num);
            dest.writeString(residue_amount);
            dest.writeString(num);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Other> CREATOR = new Creator<Other>() {
            @Override
            public Other createFromParcel(Parcel in) {
                return new Other(in);
            }

            @Override
            public Other[] newArray(int size) {
                return new Other[size];
            }
        };
    }
}
