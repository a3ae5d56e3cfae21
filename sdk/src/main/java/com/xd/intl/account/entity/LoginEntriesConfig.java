/*
 * Ordered list of sign-in entries, made by Builder and Parcelable. In a Parcel it is the count
 * followed by each enum constant's name, and reading maps the names back with valueOf.
 */
package com.xd.intl.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面要显示的登录入口，按添加顺序排列
 */
public class LoginEntriesConfig implements Parcelable {

    private final List<LoginEntryType> loginEntryList;

    private LoginEntriesConfig(List<LoginEntryType> loginEntryList) {
        this.loginEntryList = loginEntryList;
    }

    protected LoginEntriesConfig(Parcel in) {
        loginEntryList = new ArrayList<>();
        // Must mirror writeToParcel: count first, then one name per entry; an unknown name makes
        // valueOf throw.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            loginEntryList.add(LoginEntryType.valueOf(in.readString()));
        }
    }

    public List<LoginEntryType> getLoginEntryList() {
        return loginEntryList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(loginEntryList.size());
        for (LoginEntryType type : loginEntryList) {
            // Writes name(), e.g. TAP_TAP rather than getName's TapTap, because valueOf needs the
            // constant name.
            dest.writeString(type.name());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginEntriesConfig> CREATOR = new Creator<LoginEntriesConfig>() {
        @Override
        public LoginEntriesConfig createFromParcel(Parcel in) {
            return new LoginEntriesConfig(in);
        }

        @Override
        public LoginEntriesConfig[] newArray(int size) {
            return new LoginEntriesConfig[size];
        }
    };

    public static class Builder {
        private final List<LoginEntryType> loginEntryList = new ArrayList<>();

        public Builder addLoginEntry(LoginEntryType loginEntryType) {
            loginEntryList.add(loginEntryType);
            return this;
        }

        public LoginEntriesConfig build() {
            // Copies the list, so later adds on the same builder leave already-built configs
            // unchanged; duplicates are kept.
            return new LoginEntriesConfig(new ArrayList<>(loginEntryList));
        }
    }
}
