/*
 * Holds one selectable attribute value: its own ID and display name, int-coded check and cancel
 * flags, a custom flag, the owning attribute's ID and name, and a value with its value ID. The
 * constructors each fill only a subset of fields and leave the rest null, 0 or false. It is a
 * Parcelable whose writeToParcel and Parcel constructor share one nine-field order. equals looks
 * only at name, so entries with the same name but different IDs count as equal, for example in
 * List.contains or indexOf.
 */
package com.draretia.huiyanshihuo.home.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttrValues implements Parcelable {

    private String attrValueID;
    private String name;
    /**
     * isCheck and canCancel are ints rather than booleans and are parcelled raw, so any int value,
     * not only 0 or 1, survives a round trip.
     */
    private int isCheck;
    private int canCancel;
    private boolean isCustom;
    private String attributeID;
    private String attributeName;
    private String value;
    private String valueID;

    /**
     * Full constructor for a value tied to a known attribute. isCheck, canCancel, value and
     * valueID keep their defaults of 0, 0, null and null.
     */
    public AttrValues(String attrValueID, String name, boolean isCustom, String attributeID, String attributeName) {
        this.attrValueID = attrValueID;
        this.name = name;
        this.isCustom = isCustom;
        this.attributeID = attributeID;
        this.attributeName = attributeName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueID() {
        return valueID;
    }

    public void setValueID(String valueID) {
        this.valueID = valueID;
    }

    public AttrValues() {
    }

    public AttrValues(String attrValueID, String name) {
        this.attrValueID = attrValueID;
        this.name = name;
    }

    public AttrValues(String name) {
        this.name = name;
    }

    public String getAttrValueID() {
        return attrValueID;
    }

    public void setAttrValueID(String attrValueID) {
        this.attrValueID = attrValueID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(int canCancel) {
        this.canCancel = canCancel;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public String getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(String attributeID) {
        this.attributeID = attributeID;
    }

        public String getAttributeName() {
            return attributeName;
        }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine fields. The two int flags are written as-is, while isCustom is packed to 1 or 0.
     * The Parcel constructor must mirror this exact order.
     */
    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        arg0.writeString(attrValueID);
        arg0.writeString(name);
        arg0.writeInt(isCheck);
        arg0.writeInt(canCancel);
        arg0.writeInt(isCustom ? 1 : 0);
        arg0.writeString(attributeID);
        arg0.writeString(attributeName);
        arg0.writeString(value);
        arg0.writeString(valueID);
    }
    public static final Creator<AttrValues> CREATOR =
            new Creator<AttrValues>()
            {

                @Override
                public AttrValues[] newArray(int size) {
                    return new AttrValues[size];
                }

                @Override
                public AttrValues createFromParcel(Parcel in) {
                    return new AttrValues(in);
                }
            };

    /**
     * Reads the fields in write order. isCustom becomes true only when the stored int is 1.
     */
    public AttrValues(Parcel in){
        attrValueID = in.readString();
        name = in.readString();
        isCheck = in.readInt();
        canCancel = in.readInt();
        isCustom = in.readInt() == 1;
        attributeID = in.readString();
        attributeName = in.readString();
        value = in.readString();
        valueID = in.readString();
    }

    /**
     * Equality depends on name alone. For example, new AttrValues("1", "S") equals new
     * AttrValues("S") even though only the first has an ID.
     */
    @Override
    public boolean equals(Object o) {
        AttrValues entity = (AttrValues) o;
        return name.equals(entity.name);
    }
}
