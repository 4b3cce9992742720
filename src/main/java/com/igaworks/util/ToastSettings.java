/*
 * Global, mutable toast styling values, held in one shared static ToastOptions that any caller can
 * read or change.
 */
package com.igaworks.util;

public class ToastSettings {
	
	
	public static ToastOptions toastPopup = new ToastOptions();					
	
	public static class ToastOptions {
		// Toast Styling
		public int toastIconImage = 0;
		public int positionX = 0;
		public int positionY = 0;
		public int toast_width = 0;
		/**
		 * All 32 bits set, which as an int equals -1.
		 */
		public int alpha = 0xffffffff;
		public int toast_duration = 0;
		public int title_gravity = 0;
		public int popup_message_height = 0;
	}
}
