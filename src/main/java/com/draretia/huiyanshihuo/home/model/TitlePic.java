/*
 * Carries a title and a list of strings through a Parcel so they can ride in an Intent; CREATOR
 * rebuilds each object with the private constructor.
 */
package com.draretia.huiyanshihuo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A titled group of pictures of the description, parcelled in the intent that reopens the groups
 * screen (TestActivity) with the groups written.
 */
public class TitlePic implements Parcelable {

    private String title;
    private List<String> list;

    public static final Creator<TitlePic> CREATOR = new Creator<TitlePic>() {
        @Override
        public TitlePic createFromParcel(Parcel source) {
            return new TitlePic(source);
        }

        @Override
        public TitlePic[] newArray(int size) {
            return new TitlePic[size];
        }
    };

    public TitlePic() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, title first and then list; swapping the
     * two would read list data as the title and corrupt the object.
     */
    private TitlePic(Parcel in) {
        title = in.readString();
        // A list written as null comes back as null here, not as an empty list.
        list = in.createStringArrayList();
    }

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
        // 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(list);
    }
}
