package com.igaworks.adpopcorn.cores.view.item;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one coupon list row; it has no behaviour of its own.
 */
public class CouponItemHolder {
	/* 아이템 명명 영역 */
	public TextView itemNameView;
	
	/* 쿠폰 번호 영역 */
	public TextView couponNumberView;
	
	/* 원터치 클릭 */
	public LinearLayout couponItem;

	public View cached_view;
	public int position;
}
