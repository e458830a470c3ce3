/*
 * A parcelable stock entry holding a type name or a pair of combined type names with ids,
 * quantity, wholesale and retail prices, stock, canCancel and custom flags, a cargo number and
 * attribute values. Fields go into a Parcel through writeToParcel and come back through the Parcel
 * constructor, both in one fixed order, and CREATOR wraps that constructor. Two entries are equal
 * by type name when either combined type is empty, otherwise by their type pair and ids matched in
 * either order.
 */
package com.draretia.huiyanshihuo.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class StockCountModel implements Parcelable {

	private String type;// 类型名
	private String type1;// 组合类型
	private String type2;
	private int count;// 库存量
	private double pifaPrice;// 批发价
	private double retailPrice;// 零售价
	private int stock;// 库存标识
	private int canCancel;
	private boolean isCustom;// 是否属于自订制款
	private String attributeID;// 属性ID
	private String attributeName;// 属性名称
	private String cargoNumber;// 货号
	private String type1Id;
	private String type2Id;
	
	// 属性列表
	private ArrayList<AttrValues> attrValues;

	public StockCountModel() {
		super();
	}

	public StockCountModel(String type, ArrayList<AttrValues> attrValues) {
		super();
		this.type = type;
		this.attrValues = attrValues;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getPifaPrice() {
		return pifaPrice;
	}

	public void setPifaPrice(double pifaPrice) {
		this.pifaPrice = pifaPrice;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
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

	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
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

	public double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public ArrayList<AttrValues> getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(ArrayList<AttrValues> attrValues) {
		this.attrValues = attrValues;
	}

	public static Parcelable.Creator<StockCountModel> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = type1;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

    public String getCargoNumber() {
        return cargoNumber;
    }

    public void setCargoNumber(String cargoNumber) {
        this.cargoNumber = cargoNumber;
    }

	public String getType1Id() {
		return type1Id;
	}

	public void setType1Id(String type1Id) {
		this.type1Id = type1Id;
	}

	public String getType2Id() {
		return type2Id;
	}

	public void setType2Id(String type2Id) {
		this.type2Id = type2Id;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeInt(count);
		dest.writeDouble(pifaPrice);
		dest.writeInt(stock);
		dest.writeInt(canCancel);
		// Encoded as 1 or 0; on reading, any value other than 1 becomes false.
		dest.writeInt(isCustom ? 1 : 0);
		// Each element is written with its type tag, which is why the reader passes the AttrValues
		// class loader; null comes back as null.
		dest.writeList(attrValues);
		dest.writeString(attributeID);
		dest.writeString(attributeName);
		dest.writeString(type1);
		dest.writeString(type2);
        dest.writeString(cargoNumber);
		dest.writeString(type1Id);
		dest.writeString(type2Id);
		dest.writeDouble(retailPrice);
	}

	public static final Parcelable.Creator<StockCountModel> CREATOR = new Creator<StockCountModel>() {
		public StockCountModel[] newArray(int size) {
			return new StockCountModel[size];
		}

		public StockCountModel createFromParcel(Parcel in) {
			return new StockCountModel(in);
		}
	};

	/**
	 * Field order must mirror writeToParcel one for one; appending a new field means adding it at
	 * the same spot in both methods, or every value after it is misread.
	 */
	public StockCountModel(Parcel in) {
		type = in.readString();
		count = in.readInt();
		pifaPrice = in.readDouble();
		stock = in.readInt();
		canCancel = in.readInt();
		isCustom = in.readInt() == 1 ? true : false;
		attrValues = in.readArrayList(AttrValues.class.getClassLoader());
		attributeID = in.readString();
		attributeName = in.readString();
		type1 = in.readString();
		type2 = in.readString();
        cargoNumber = in.readString();
		type1Id = in.readString();
		type2Id = in.readString();
		retailPrice = in.readDouble();
	}

	@Override
	public boolean equals(Object o) {
		// No instanceof check: an object of another class causes ClassCastException, and null
		// causes NullPointerException on the first getter.
		StockCountModel m = (StockCountModel) o;
		
		// If either combined type is empty only type is compared, which must then be non-null;
		// e.g. "红色" against "红色" is equal even when the other side has a pair set.
		if (TextUtils.isEmpty(type1) || TextUtils.isEmpty(type2)) {
			if (type.equals(m.getType())) {
				return true;
			}
		} else {
			String otherType1 = m.getType1();
			String otherType2 = m.getType2();
			// Same-order names need same-order ids; e.g. 红/L with ids 3/7 equals 红/L with 3/7, but
			// against 红/L with 3/9 it returns false because the swapped branch is skipped.
			if (type1.equals(otherType1) && type2.equals(otherType2)) {
				if (type1Id.equals(m.getType1Id()) && type2Id.equals(m.getType2Id())) {
					return true;
				}
			} else if (type1.equals(otherType2) && type2.equals(otherType1)) {
				if (type1Id.equals(m.getType2Id()) && type2Id.equals(m.getType1Id())) {
					return true;
				}
			}
		}
		return false;
	}
}
