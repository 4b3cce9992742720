/*
 * Shows Android alert dialogs and text-input dialogs that game code asks for, and reports the
 * pressed button back through native callbacks. Callers set the button labels with reset and
 * addBtn, then call showMsgBox or showMsgInputBox, which post a ShowMsgBox message to mHandler;
 * the handler builds the dialog from the Bundle and the shared button list. Each button press or
 * cancel posts a MsgBoxMessage back to the same handler, which passes the result to the queue set
 * by setQueueMessage, where the native result method runs and the duplicate guard is cleared.
 * setActivity and setQueueMessage must be called before any box is shown.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssgamelib.R;

public class SSGameMsgBox {
	
	public static interface SSGameMsgBoxQueueMessage extends CommonGLQueueMessage {		
	}

	enum MsgBoxAction {
		ShowMsgBox,		
		MsgBoxMessage,
	}
	
	private static Activity mAct = null; 
	private static CommonGLQueueMessage mQueueMessage = null;
	private static ArrayList<String> mArrBtns = new ArrayList<String>();
	/**
	 * Key of the last requested box, built as title_text_btnYesNo; a new request whose key matches
	 * it, ignoring case, is dropped until a delivered result sets it back to empty.
	 */
	private static String mPrevData = ""; // show twice 현상
	

	public static void setQueueMessage(CommonGLQueueMessage msg) {
		mQueueMessage = msg;
	}
	
	static public void setActivity(Activity act) {				
		mAct = act;
	}
	
	public static void reset() {
		mArrBtns = new ArrayList<String>(); 
	}
	
	public static void addBtn(String str) {
		mArrBtns.add(str);
	}
	
	/**
	 * seqid is not part of the duplicate key, and btnYesNo is used only in that key, so requests
	 * that differ only by seqid count as duplicates. Example: calling showMsgBox("A","B",1,0)
	 * twice in a row posts one dialog; the second call is dropped until the first is answered.
	 */
	public static void showMsgBox(String title, String text, int seqid, int btnYesNo ) {
		String curD = mPrevData;
		mPrevData = String.format(Locale.US, "%s_%s_%d", title, text, btnYesNo);
		if ( mPrevData.equalsIgnoreCase(curD) == false ) {
			Message msg = new Message();
			msg.what = MsgBoxAction.ShowMsgBox.ordinal();
			Bundle data = new Bundle();
			data.putString("title", title);
			data.putString("msg", text);
			data.putString("type", "msgbox");
			data.putInt("seqid", seqid);
			msg.setData(data);
			// The dialog is built later on the handler's thread, so the button list is read at
			// that point, not at this call.
			mHandler.sendMessage(msg);					
		}
	}


	/**
	 * Works like showMsgBox and shares its duplicate key, but marks the request as inputbox, so
	 * showInternal adds a text field and the result carries its text.
	 */
	public static void showMsgInputBox(String title, String text, int seqid, int btnYesNo ) {
		String curD = mPrevData;
		mPrevData = String.format(Locale.US, "%s_%s_%d", title, text, btnYesNo);
		if ( mPrevData.equalsIgnoreCase(curD) == false ) {
			Message msg = new Message();
			msg.what = MsgBoxAction.ShowMsgBox.ordinal();
			Bundle data = new Bundle();
			data.putString("title", title);
			data.putString("msg", text);
			data.putString("type", "inputbox");
			data.putInt("seqid", seqid);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
	

	public static native void onSSGameMsgBoxResult(int seqid, int flag);
	public static native void onSSGameMsgInputBoxResult(int seqid, int flag, String input);

	/**
	 * Runs on mHandler's thread. The number of labels picks the buttons: one gives a positive
	 * button (idx 0); two give positive 0 and negative 1; three give positive 0, neutral 1 and
	 * negative 2. Any other count adds no buttons, so only cancel can produce a result.
	 */
	static public void showInternal(Bundle b) {				
		String title = b.getString("title");		
		String msg = b.getString("msg");
		final String type = b.getString("type");
		final int seqId = b.getInt("seqid");

		AlertDialog.Builder alert = new AlertDialog.Builder(mAct).setTitle(title).setMessage(msg);

		final EditText inputBox;
		// type must be present in the Bundle; both show methods always set it.
		if ( type.equals("inputbox")) {
			LayoutInflater inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.msginputbox, null);
			alert.setView(layout);
			
			inputBox = (EditText) layout.findViewById(R.id.editTextDialogUserInput);
		}
		else {
			inputBox = null;
		}
		
		// Cancelling reports idx 99, and an empty input for input boxes, so the native side still
		// gets a result for seqId.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				Message msg = new Message();
				msg.what = MsgBoxAction.MsgBoxMessage.ordinal();
				Bundle data = new Bundle();
				data.putInt("idx", 99);
				data.putString("type", type);
				data.putInt("seqid", seqId);
				if ( inputBox != null ) {
					data.putString("input", "");
				}
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		});				
		
		if ( mArrBtns.size() == 1 ) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which){
		        	Message msg = new Message();
					msg.what = MsgBoxAction.MsgBoxMessage.ordinal();
					Bundle data = new Bundle();
					data.putString("type", type);
					data.putInt("idx", 0);
					data.putInt("seqid", seqId);
					if ( inputBox != null ) {
						String input = inputBox.getText().toString();
						data.putString("input", input);
					}					
					msg.setData(data);
					mHandler.sendMessage(msg);
		        }
		    };		    
		    alert.setPositiveButton(mArrBtns.get(0), dialogClickListener);
		}
		else if ( mArrBtns.size() == 2) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which){
		        	Message msg = new Message();
					msg.what = MsgBoxAction.MsgBoxMessage.ordinal();
					Bundle data = new Bundle();
					data.putString("type", type);
					if ( which == DialogInterface.BUTTON_POSITIVE ) {
						data.putInt("idx", 0);
					}
					else if ( which == DialogInterface.BUTTON_NEGATIVE ) {
						data.putInt("idx", 1);
					}
					if ( inputBox != null ) {
						String input = inputBox.getText().toString();
						data.putString("input", input);
					}
					data.putInt("seqid", seqId);
					msg.setData(data);
					mHandler.sendMessage(msg);
		        }
		    };		    

			alert.setPositiveButton(mArrBtns.get(0), dialogClickListener);
			alert.setNegativeButton(mArrBtns.get(1), dialogClickListener);
		}
		else if ( mArrBtns.size() == 3) {			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which){
		        	Message msg = new Message();
					msg.what = MsgBoxAction.MsgBoxMessage.ordinal();
					Bundle data = new Bundle();
					data.putString("type", type);
					if ( which == DialogInterface.BUTTON_POSITIVE ) {
						data.putInt("idx", 0);
					}
					else if ( which == DialogInterface.BUTTON_NEUTRAL ) {
						data.putInt("idx", 1);
					}
					else if ( which == DialogInterface.BUTTON_NEGATIVE ) {
						data.putInt("idx", 2);
					}
					data.putInt("seqid", seqId);
					if ( inputBox != null ) {
						String input = inputBox.getText().toString();
						data.putString("input", input);
					}
					msg.setData(data);
					mHandler.sendMessage(msg);
		        }
		    };
			
			alert.setPositiveButton(mArrBtns.get(0), dialogClickListener);
			alert.setNeutralButton(mArrBtns.get(1), dialogClickListener);
			alert.setNegativeButton(mArrBtns.get(2), dialogClickListener);
		}
		alert.show();
	}

	/**
	 * Made with the no-argument constructor, so it is bound to the looper of the thread that loads
	 * this class. msg.what must be a MsgBoxAction ordinal; any other value makes values() throw.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			MsgBoxAction action = MsgBoxAction.values()[msg.what];
			switch (action) {
			case ShowMsgBox:
				showInternal(msg.getData());
				break;
			case MsgBoxMessage:
				msgBoxMessageInternal(msg.getData());				
				break;			
			}
		}
	};	
	
	static public void msgBoxMessageInternal(final Bundle b) {
		mQueueMessage.run(new Runnable() {
			@Override
			public void run() {
				// Runs on the queue's thread; the native method is chosen by the type saved when
				// the box was shown.
				if (b.getString("type").equals("inputbox")) {									
					onSSGameMsgInputBoxResult(b.getInt("seqid"), b.getInt("idx"), b.getString("input"));
				}
				else {
					onSSGameMsgBoxResult(b.getInt("seqid"), b.getInt("idx"));
				}				
				// Clearing the key after the result is delivered lets an identical box be shown
				// again.
				mPrevData = "";
			}
		});				
	}
}
