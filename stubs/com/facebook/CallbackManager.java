package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt): the dialogs
 * register a handler under their request code, and the activity's results reach it here.
 */
public class CallbackManager {

	/** Turns an activity result into a call of the registered callback. */
	public interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	private final SparseArray<ResultHandler> handlers = new SparseArray<ResultHandler>();

	public void registerHandler(int requestCode, ResultHandler handler) {
		handlers.put(requestCode, handler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		if (handler == null) {
			return false;
		}
		handler.onActivityResult(resultCode, data);
		return true;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
