/*
 * Keeps only message and recipients; the SDK class also carries a title and data.
 */
package com.facebook.share.model;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request content (a sign-in service, not rebuilt).
 */
public final class GameRequestContent {

	private final String message;
	private final List<String> recipients;

	private GameRequestContent(Builder builder) {
		message = builder.message;
		recipients = builder.recipients;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static final class Builder {
		private String message;
		private List<String> recipients;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
