/*
 * Holds one reward item's image URL, name, key and quantity as strings, and lets Android pass it
 * between components as a Parcelable. writeToParcel and readFromParcel must handle the four fields
 * in the same order, because a Parcel is read back by position. CREATOR rebuilds instances through
 * the Parcel constructor.
 */
package com.igaworks.adpopcorn.cores.common;

import android.os.Parcel;
import android.os.Parcelable;

public class APRewardItemInfo implements Parcelable{

	private String imageUrl;
	private String name;
	private String itemKey;
	private String quantity;
	
	public APRewardItemInfo(){}
	
	public APRewardItemInfo(Parcel parcel){
		readFromParcel(parcel);
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: image URL, name, key,
	 * quantity. Reordering either side shifts every value into the wrong field.
	 */
	private void readFromParcel(Parcel parcel){
		imageUrl = parcel.readString();
		name = parcel.readString();
		itemKey = parcel.readString();
		quantity = parcel.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public String getItemKey() {
		return itemKey;
	}
	public String getName() {
		return name;
	}
	public String getQuantity() {
		return quantity;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(imageUrl);
		parcel.writeString(name);
		parcel.writeString(itemKey);
		parcel.writeString(quantity);
	}
	
	/**
	 * Android looks up this static field by name to rebuild instances. newArray only allocates,
	 * and createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<APRewardItemInfo> CREATOR = new Creator<APRewardItemInfo>() {  
        public APRewardItemInfo[] newArray(int size) {  
            return new APRewardItemInfo[size];  
        }  
          
        public APRewardItemInfo createFromParcel(Parcel in) {  
            return new APRewardItemInfo(in);  
        }  
    };  
}
