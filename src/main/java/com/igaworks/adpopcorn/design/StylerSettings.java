package com.igaworks.adpopcorn.design;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The design objects are static and shared by the whole process. A change made anywhere is seen
 * everywhere.
 */
public class StylerSettings {

	/**
	 * 
	 * 오퍼월 디자인 세팅
	 */
	public static class OfferwallDesign {
		public int BackgroundColor = 0; // 배경색
		public int BackgroundImage = 0; // 배경이미지
		public int TitleColor = 0; // 타이틀 색
		public String Title = ""; // 타이틀
		public int RefreshButtonImage = 0; // 새로고침 버튼 이미지
		public int CloseButtonImage = 0; // 닫기버튼 이미지
		public int CSButtonImage = 0; // CS버튼 이미지
		public int TitleLogoImage = 0; // 타이틀 로고 이미지
		public int TitleLogoLandscapeImage = 0; // 가로모드 타이틀 로고 이미지
		
		public int topPadding = 0;
		public int bottomPadding = 0;
		public int leftPadding = 0;
		public int rightPadding = 0;
		
		public String OFFERWALL_NO_TITLE = "blank"; 
		
		public boolean enableBottomBar = true;
		
		/**
		 * The argument order is left, top, bottom, right, not the left, top, right, bottom order
		 * of View.setPadding.
		 */
		public void setPadding(int left, int top, int bot, int right){
			leftPadding = left;
			topPadding = top;
			bottomPadding = bot;
			rightPadding = right;			
		}
	}

	/**
	 * 
	 * 독립형 이벤트 연동형 디자인 세팅
	 */
	public static class EventViewDesign {		
		public int BackgroundColor = 0;
		public int BackgroundImage = 0;
		public int LogoImage = 0;
		public int ListButtonImage = 0;
		public int CloseButtonImage = 0;
		/**
		 * This starts equal to ENABLE_LOGO_IMAGE, and DISABLE_LOGO_IMAGE is the other accepted
		 * value.
		 */
		public int EnableLogoImage = 100;
		public int ENABLE_LOGO_IMAGE = 100;
		public int DISABLE_LOGO_IMAGE = 101;
	}
	
	//쿠폰 디자인 세팅
	public static class CouponBoxDesign {
		public int couponBoxColor = 0;
		public int RED_COUPONBOX = 0x9D261C;
		public int BLUE_COUPONBOX = 0x3D7CAF;
		public int YELLOW_COUPONBOX = 0xFFBA03;
	}
	
	public static class ThemeDesign{
		/**
		 * The working values start equal to the DEFAULT_ constants below.
		 */
		public int themeColor = -8669133;
		
		public int rewardThemeColor = -631551;
		
		public int rewardCheckThemeColor = -16745729;
		
		public int textThemeColor = -13280505;
		
		public int DEFAULT_THEME = -8669133;
		public int DEFAULT_REWARD_THEME = -631551;
		public int DEFAULT_REWARD_CHECK_THEME = -16745729;
		public int DEFAULT_TEXT_THEME = -13280505;
		
		public int RED_THEME = -6478308;
		public int BLUE_THEME = -12747601;
		public int YELLOW_THEME = -17917;
	};
	
	public static OfferwallDesign offerwall = new OfferwallDesign();

	public static EventViewDesign eventView = new EventViewDesign();
	
	public static CouponBoxDesign couponBox = new CouponBoxDesign();
	
	public static ThemeDesign themeStyle = new ThemeDesign();

	/**
	 * Only fields still at 0 or "" are filled from preferences, so values set in code before this
	 * call win. An explicit 0 counts as unset and is replaced by the stored value.
	 */
	public static void getCustomDesign(Context c) {
		SharedPreferences stylerPref = c.getSharedPreferences("apStyler", 0);
		// 설정값이 없으면 저장된 값에서 불러오기
			if (offerwall.BackgroundColor == 0)
				offerwall.BackgroundColor = stylerPref.getInt(
						"styler_ow_topbarBgColor", 0); // 오퍼월 탑바 배경색
			if (offerwall.BackgroundImage == 0)
				offerwall.BackgroundImage = stylerPref.getInt(
						"styler_ow_topBarBgImg", 0); // 오퍼월 탑바 배경 이미지
			if (offerwall.TitleColor == 0)
				offerwall.TitleColor = stylerPref.getInt(
						"styler_ow_topBarTextColor", 0); // 오퍼월 탑바 Text 색
			if (offerwall.Title.equals(""))
				offerwall.Title = stylerPref.getString(
						"styler_ow_topBarText", ""); // 오퍼월 탑바 Text
			if (offerwall.RefreshButtonImage == 0)
				offerwall.RefreshButtonImage = stylerPref.getInt(
						"styler_ow_reflesh_btn_img", 0); // 새로고침 버튼
			if (offerwall.CloseButtonImage == 0)
				offerwall.CloseButtonImage = stylerPref.getInt(
						"styler_ow_close_btn_img", 0); // 닫기버튼 버튼
			if (offerwall.CSButtonImage == 0)
				offerwall.CSButtonImage = stylerPref.getInt(
						"styler_ow_cs_btn_img", 0); // CS 버튼

			if (eventView.BackgroundColor == 0)
				eventView.BackgroundColor = stylerPref.getInt(
						"styler_ev_topbarBgColor", 0); // 독립형 이벤트 타이틀바 배경색
			if (eventView.BackgroundImage == 0)
				eventView.BackgroundImage = stylerPref.getInt(
						"styler_ev_topbarBgImg", 0);// 독립형 이벤트 타이틀바 배경이미지
			if (eventView.LogoImage == 0)
				eventView.LogoImage = stylerPref.getInt(
						"styler_ev_topbarLogoImg", 0);// 독립형 이벤트 로고이미지
			if (eventView.ListButtonImage == 0)
				eventView.ListButtonImage = stylerPref.getInt(
						"styler_ev_listButtonImg", 0); // 독립형 이벤트 리스트버튼
			if (eventView.CloseButtonImage == 0)
				eventView.CloseButtonImage = stylerPref.getInt(
						"styler_ev_closeButtonImg", 0); // 독립형 이벤트 닫기버튼
			// EnableLogoImage starts at 100, so this only loads the stored value after someone has
			// set it to 0.
			if (eventView.EnableLogoImage == 0)
				eventView.EnableLogoImage = stylerPref.getInt(
						"styler_ev_enableLogoImg", 100); // 독립형
																		// 이벤트
																		// 로고이미지
	}

	/**
	 * Loading must come before the clear, or the stored values that fill unset fields would be
	 * wiped first. The clear is committed separately, so the file is empty until the final commit.
	 */
	public static void initCustomDesign(Context c) {
		getCustomDesign(c);

		SharedPreferences stylerPref = c.getSharedPreferences("apStyler", 0);
		SharedPreferences.Editor stylerEditor = stylerPref.edit();

		stylerEditor.clear();
		stylerEditor.commit();

		// 오퍼월 탑바 설정
		stylerEditor.putInt("styler_ow_topbarBgColor", offerwall.BackgroundColor); // 탑바
																			// 배경색
		stylerEditor.putInt("styler_ow_topBarBgImg",
				offerwall.BackgroundImage); // 탑바 배경 이미지
		stylerEditor.putString("styler_ow_topBarText", offerwall.Title); // 오퍼월
																	// 탑바 Text
		stylerEditor.putInt("styler_ow_topBarTextColor", offerwall.TitleColor); // 오퍼월
																				// 탑바
																				// Text
																				// 색
		stylerEditor.putInt("styler_ow_reflesh_btn_img",
				offerwall.RefreshButtonImage); // 새로고침 버튼
		stylerEditor.putInt("styler_ow_close_btn_img",
				offerwall.CloseButtonImage); // 닫기 버튼
		stylerEditor.putInt("styler_ow_cs_btn_img",
				offerwall.CSButtonImage); // CS 버튼

		// 독립형 이벤트
		stylerEditor.putInt("styler_ev_topbarBgColor",
				eventView.BackgroundColor); // 독립형 이벤트 타이틀바 배경색
		stylerEditor.putInt("styler_ev_topbarBgImg",
				eventView.BackgroundImage); // 독립형 이벤트 타이틀바 배경 이미지
		stylerEditor.putInt("styler_ev_topbarLogoImg", eventView.LogoImage); // 독립형
																	// 이벤트
																	// 로고
																	// 이미지
		stylerEditor.putInt("styler_ev_listButtonImg",
				eventView.ListButtonImage); // 독립형 이벤트 리스트 버튼
		stylerEditor.putInt("styler_ev_closeButtonImg",
				eventView.CloseButtonImage); // 독립형 이벤트 닫기 버튼
		stylerEditor.putInt("styler_ev_enableLogoImg",
				eventView.EnableLogoImage); // 독립형 이벤트 Enable 로고 , id값
		stylerEditor.commit();
	}
}
