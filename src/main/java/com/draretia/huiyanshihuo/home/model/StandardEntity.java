/*
 * Android-parcelable and Java-serializable value for one spec label, with isCheck and canCancel
 * ints. writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * rebuilds instances from a Parcel through that constructor. Equality and hashing use only the
 * standard string.
 */
package com.draretia.huiyanshihuo.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class StandardEntity implements Parcelable, Serializable{
	public static final Creator<StandardEntity> CREATOR = new Creator<StandardEntity>() {
		@Override
		public StandardEntity[] newArray(int size) {
			return new StandardEntity[size];
		}

		@Override
		public StandardEntity createFromParcel(Parcel in) {
			return new StandardEntity(in);
		}
	};
	private String standard;
	private int canCancel;
	private int isCheck;
	/**
	 * Parameters come as standard, isCheck, canCancel, which differs from the parcel order of
	 * canCancel before isCheck.
	 */
	public StandardEntity(String standard,int isCheck,int canCancel) {
		super();
		this.standard = standard;
		this.isCheck = isCheck;
		this.canCancel = canCancel;
	}
	/**
	 * Leaves isCheck and canCancel at 0.
	 */
	public StandardEntity(String standard) {
		super();
		this.standard = standard;
	}
	public String getStandard() {
		return standard;
	}
	public void setStandard(String standard) {
		this.standard = standard;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// Order is standard, canCancel, isCheck; the Parcel constructor reads in this same order,
		// so changing one without the other swaps or misreads values.
		arg0.writeString(standard);
		arg0.writeInt(canCancel);
		arg0.writeInt(isCheck);
	}
	public StandardEntity(Parcel in) {
		standard  = in.readString();
		canCancel  = in.readInt();
		isCheck  = in.readInt();
	}
	
	/**
	 * Equal when the standard strings match, null included; null and other types are not equal.
	 * hashCode follows the standard too.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StandardEntity)) {
			return false;
		}
		StandardEntity entity = (StandardEntity) o;
		return TextUtils.equals(standard, entity.getStandard());
	}

	@Override
	public int hashCode() {
		return standard == null ? 0 : standard.hashCode();
	}
}
