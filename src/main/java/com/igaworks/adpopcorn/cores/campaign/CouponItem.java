/*
 * Holds a coupon code and item name pair; both start as empty strings, so the getters return ""
 * rather than null until set.
 */
package com.igaworks.adpopcorn.cores.campaign;

public class CouponItem {
	
	public CouponItem(){
		 couponCode = "";
		 itemName = "";
	}
	private String couponCode;
	private String itemName;
	public String getCouponCode() {
		return couponCode;
	}
	public String getItemName() {
		return itemName;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
