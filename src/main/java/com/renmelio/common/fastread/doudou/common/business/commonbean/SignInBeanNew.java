/*
 * One day of a week's sign-in state, parcelable so it can travel in an Intent or Bundle. The
 * fields are written and read in the same order: week, signin, beans. Changing one side without
 * the other shifts every value.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一周中某一天的签到状态
 */
public class SignInBeanNew implements Parcelable {
    public int week;
    public int signin;//-1、0、1、2
    public int beans;

    public SignInBeanNew() {
    }

    protected SignInBeanNew(Parcel in) {
        week = in.readInt();
        signin = in.readInt();
        beans = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(week);
        dest.writeInt(signin);
        dest.writeInt(beans);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so the flags are 0.
        return 0;
    }

    public static final Creator<SignInBeanNew> CREATOR = new Creator<SignInBeanNew>() {
        @Override
        public SignInBeanNew createFromParcel(Parcel in) {
            return new SignInBeanNew(in);
        }

        @Override
        public SignInBeanNew[] newArray(int size) {
            return new SignInBeanNew[size];
        }
    };
}
