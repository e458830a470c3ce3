/*
 * Pairs a start quantity and a price with a free-text field, and can be passed through a Parcel.
 * writeToParcel writes an int, a double and a string in that order, and the Parcel constructor
 * reads them in the same order, so a change to one must be matched in the other.
 */
package com.draretia.huiyanshihuo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoGe implements Parcelable {

    private int startQuantity;
    private double price;
    private String autoText;

    public AutoGe() {
    }

    public int getStartQuantity() {
        return startQuantity;
    }

    public void setStartQuantity(int startQuantity) {
        this.startQuantity = startQuantity;
    }

    /**
     * Static accessor that returns the CREATOR field declared below. That field is set when the
     * class initialises, so this never returns an uninitialised value.
     */
    public static Creator<AutoGe> getCreator() {
        return CREATOR;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAutoText() {
        return autoText;
    }

    public void setAutoText(String autoText) {
        this.autoText = autoText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        arg0.writeInt(startQuantity);
        arg0.writeDouble(price);
        arg0.writeString(autoText);
    }
    public static final Parcelable.Creator<AutoGe> CREATOR =
            new Parcelable.Creator<AutoGe>()
            {

                @Override
                public AutoGe[] newArray(int size) {
                    return new AutoGe[size];
                }

                @Override
                public AutoGe createFromParcel(Parcel in) {
                    return new AutoGe(in);
                }
            };

    /**
     * Example: a parcel written with 10, 2.5 and "x" yields startQuantity 10, price 2.5 and
     * autoText "x".
     */
    public AutoGe(Parcel in){
        startQuantity = in.readInt();
        price = in.readDouble();
        autoText = in.readString();
    }
}
