package com.draretia.huiyanshihuo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A titled group of pictures of the description. Parcelable only as far as TestActivity's
 * getParcelableArrayListExtra needs to compile: no Intent carries one.
 */
public class TitlePic implements Parcelable {

    private String title;
    private List<String> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(list);
    }
}
