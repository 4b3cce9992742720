/*
 * Results echo the recipients last shown and take a local counter as request id, not Facebook's
 * reply.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog (a sign-in service, not rebuilt).
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestDialog.Result> {

	private List<String> recipients;

	public GameRequestDialog(Activity activity) {
		super(activity, 0xface + 1);
	}

	@Override
	Result resultFor(String id) {
		return new Result(id, recipients);
	}

	public void show(GameRequestContent content) {
		recipients = content.getRecipients();
		start(content.getMessage() + "\n" + recipients, "Send");
	}

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}

		@Override
		public String toString() {
			return "{requestId=" + requestId + ", to=" + recipients + "}";
		}
	}
}
