/*
 * One lazily made instance holds every string as a public field, filled once from the default
 * locale's language when the instance is first requested.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;

import java.util.Locale;

/**
 * The offer-wall's texts in the device's language: Korean, else English.
 */
public class LocalizedMessages {
	/**
	 * Each field is set in both branches below; a field added to one branch only stays null in the
	 * other language.
	 */
	public String app_description, completeInfo, copy_coupon, couponBox, couponNumber, couponType, coupon_info,
			earnedPerInvite, error_cannotJoinInfo, error_default, go_to_campaign, install_check, install_complete,
			item_obtain, lastDeal, linkType, loading, no_coupon, ok_button, participate_check, participate_complete,
			participate_info_title, rewardInfo1, send_reward_complete;

	private static LocalizedMessages instance;

	/**
	 * The context is not read; the first call fixes the language, so a later locale change shows
	 * only if setMessageByLocale is called again on the instance.
	 */
	public static synchronized LocalizedMessages getAPListJsonParser(Context context) {
		if (instance == null) {
			instance = new LocalizedMessages();
			instance.setMessageByLocale();
		}
		return instance;
	}

	public void setMessageByLocale() {
		// Only the language code counts: ko_KR and ko both give Korean, while ja_JP or an empty
		// language fall through to English.
		if ("ko".equals(Locale.getDefault().getLanguage())) {
			app_description = "앱 설명";
			completeInfo = "참여가 완료되었습니다.";
			copy_coupon = "쿠폰 번호 복사";
			couponBox = "쿠폰함";
			couponNumber = "쿠폰 번호";
			couponType = "쿠폰";
			coupon_info = "쿠폰 정보";
			earnedPerInvite = "초대할 때마다";
			error_cannotJoinInfo = "참여 정보를 가져올 수 없습니다.";
			error_default = "잠시 후 다시 시도해 주세요.";
			go_to_campaign = "참여하기";
			install_check = "설치 확인";
			install_complete = "설치 완료";
			// Both versions keep exactly one %s here, and any edit must keep the two languages
			// alike in that.
			item_obtain = "%s 획득";
			lastDeal = "마감 임박";
			linkType = "링크";
			loading = "불러오는 중...";
			no_coupon = "쿠폰이 없습니다.";
			ok_button = "확인";
			participate_check = "참여 확인";
			participate_complete = "참여 완료";
			participate_info_title = "참여 내역";
			rewardInfo1 = "최대 ";
			send_reward_complete = "지급 완료";
		} else {
			app_description = "About the app";
			completeInfo = "You have taken part.";
			copy_coupon = "Copy the coupon number";
			couponBox = "Coupon box";
			couponNumber = "Coupon number";
			couponType = "Coupon";
			coupon_info = "Coupon";
			earnedPerInvite = "For each invite";
			error_cannotJoinInfo = "Could not get how to take part.";
			error_default = "Please try again later.";
			go_to_campaign = "Take part";
			install_check = "Install check";
			install_complete = "Installed";
			item_obtain = "You got %s";
			lastDeal = "Ends soon";
			linkType = "Link";
			loading = "Loading...";
			no_coupon = "No coupons.";
			ok_button = "OK";
			participate_check = "Check";
			participate_complete = "Done";
			participate_info_title = "What you took part in";
			rewardInfo1 = "Up to ";
			send_reward_complete = "Rewarded";
		}
	}
}
