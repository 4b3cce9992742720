package kr.co.sysavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import kr.co.sysavan.ssboard.BoardConfig;
import kr.co.sysavan.ssboard.OnCloseListener;
import kr.co.sysavan.ssboard.SSBoard;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

/**
 * Static bridge between native game code and SSBoard: shows the board page in a dialog or an
 * activity, and tells native code through the queue when either closes.
 */
public class SSGameBoard {

	/**
	 * Adds no methods; it only gives this bridge's queue a type of its own.
	 */
	public static interface SSGameBoardQueueMessage extends CommonGLQueueMessage {
	}

	/**
	 * Passed to startSSBoardActivity and matched in onActivityResult. It differs from
	 * SSGameCoupon.REQCODE_COUPON so each bridge claims only its own result.
	 */
	public static int REQCODE_BOARD = 1682102;

	private static Activity mAct = null;
	private static CommonGLQueueMessage mQueueMessage = null;
	/**
	 * SSBoard is always started from runnables posted here, so it runs on the UI thread whatever
	 * thread native code calls from.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	public static native void onSSGameBoardClosed();

	/**
	 * The board activity that showBoardActivity started has ended: native code is told that it closed.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes return false so the caller can offer them elsewhere. resultCode and
		// data are not read, so any ending counts as a close.
		if (requestCode != REQCODE_BOARD) {
			return false;
		}
		// Runs through mQueueMessage, so setQueueMessage must have been called before a board can
		// close.
		closeListener.onClose();
		return true;
	}

	static public void setActivity(Activity act) {
		mAct = act;
	}

	public static void setQueueMessage(CommonGLQueueMessage msg) {
		mQueueMessage = msg;
	}

	/**
	 * configJson holds BoardConfig's keys (boardset_uid, board_uid, player_key, name, ...).
	 */
	public static void showBoardDialog(final String configJson) {
		// mAct is read when the runnable runs, not when this method is called.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SSBoard.startSSBoardDialog(mAct, makeConfig(configJson));
			}
		});
	}

	public static void showBoardActivity(final String configJson) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SSBoard.startSSBoardActivity(mAct, REQCODE_BOARD, makeConfig(configJson));
			}
		});
	}

	/**
	 * Shows the board for a board link that started the activity; false when it was not started
	 * by one.
	 */
	public static boolean showBoardFromLaunchLink() {
		// Runs on the calling thread and reads mAct at once, so setActivity must come first or
		// this throws.
		final BoardConfig config = SSBoard.getBoardRequestConfigFromIntent(mAct.getIntent());
		if (config == null) {
			return false;
		}
		// Same listener as makeConfig, so a board opened from a link also reports its close.
		config.setRegisterResultListener(closeListener);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				SSBoard.startSSBoardDialog(mAct, config);
			}
		});
		return true;
	}

	private static BoardConfig makeConfig(String configJson) {
		BoardConfig config = new BoardConfig();
		try {
			// If configJson does not parse, the error is logged and the board still starts with a
			// default BoardConfig.
			config.put(new JSONObject(configJson));
		} catch (Exception e) {
			Log.e("SSGameBoard", "", e);
		}
		config.setRegisterResultListener(closeListener);
		return config;
	}

	private static final OnCloseListener closeListener = new OnCloseListener() {
		@Override
		public void onClose() {
			// onSSGameBoardClosed runs on the native side's thread, not on the UI thread that
			// reported the close.
			mQueueMessage.run(new Runnable() {
				@Override
				public void run() {
					onSSGameBoardClosed();
				}
			});
		}
	};
}
