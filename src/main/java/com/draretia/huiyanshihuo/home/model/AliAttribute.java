/*
 * Holds one product attribute: its ID and name, a custom flag, and a chosen value with that
 * value's ID. It can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor write and read the five fields in one shared order, with the boolean packed
 * as an int. equals always requires matching values, and also requires matching attribute IDs when
 * both sides have a non-empty one.
 */
package com.draretia.huiyanshihuo.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AliAttribute implements Parcelable {
    private String attributeID;
    private String attributeName;
    private boolean isCustom;
    private String value;
    private String valueID;

    public AliAttribute() {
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

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the parcel format. The Parcel constructor reads the fields back in
     * exactly this sequence, so adding or reordering a field needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        arg0.writeString(attributeID);
        arg0.writeString(attributeName);
        arg0.writeInt(isCustom ? 1 : 0);
        arg0.writeString(value);
        arg0.writeString(valueID);
    }
    public static final Parcelable.Creator<AliAttribute> CREATOR =
            new Parcelable.Creator<AliAttribute>()
            {

                @Override
                public AliAttribute[] newArray(int size) {
                    return new AliAttribute[size];
                }

                @Override
                public AliAttribute createFromParcel(Parcel in) {
                    return new AliAttribute(in);
                }
            };

    /**
     * Restores fields in the order writeToParcel wrote them. Only the int 1 gives isCustom true;
     * any other int gives false.
     */
    public AliAttribute(Parcel in){
        attributeID = in.readString();
        attributeName = in.readString();
        isCustom = in.readInt() == 1;
        value = in.readString();
        valueID = in.readString();
    }

    /**
     * Example: IDs "A1" and "A1" with values "red" and "red" are equal. IDs "A1" and "" with value
     * "red" on both sides skip the ID test, fall to the value-only comparison and are also equal.
     */
    @Override
    public boolean equals(Object o) {
        AliAttribute entity = (AliAttribute) o;
        if(!TextUtils.isEmpty(attributeID) && !TextUtils.isEmpty(entity.getAttributeID())){
            return attributeID.equals(entity.getAttributeID()) && value.equals(entity.value);
        }
        return value.equals(entity.value);

    }
}
