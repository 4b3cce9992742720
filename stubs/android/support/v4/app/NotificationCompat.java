// Stand-in for the support library's NotificationCompat (outside code): the served support-v4 (r7)
// lacks the styles, the channel and the colour that the push code calls, so this one builds on the
// platform's Notification.Builder and takes the served class's place.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.app.PendingIntent;

public class NotificationCompat {
    public static class Builder {
        final Notification.Builder b;

        public Builder(Context context) { b = new Notification.Builder(context); }

        /**
         * Unlike the support library, which stores the channel and colour and applies them only on
         * versions that have them, these calls go straight to the platform builder with no version
         * check.
         */
        public Builder setChannelId(String channelId) { b.setChannelId(channelId); return this; }
        public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }
        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
        public Builder setColor(int argb) { b.setColor(argb); return this; }
        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
        public Builder setTicker(CharSequence ticker) { b.setTicker(ticker); return this; }
        public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
        public Builder setVibrate(long[] pattern) { b.setVibrate(pattern); return this; }
        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
        public Notification build() { return b.build(); }
    }

    public abstract static class Style {
        final Builder builder;

        Style(Builder builder) { this.builder = builder; }

        public Notification build() { return builder.build(); }
    }

    public static class BigTextStyle extends Style {
        final Notification.BigTextStyle s;

        public BigTextStyle(Builder builder) { super(builder); s = new Notification.BigTextStyle(builder.b); }

        public BigTextStyle setBigContentTitle(CharSequence title) { s.setBigContentTitle(title); return this; }
        public BigTextStyle bigText(CharSequence text) { s.bigText(text); return this; }
    }

    public static class BigPictureStyle extends Style {
        final Notification.BigPictureStyle s;

        public BigPictureStyle(Builder builder) { super(builder); s = new Notification.BigPictureStyle(builder.b); }

        public BigPictureStyle setBigContentTitle(CharSequence title) { s.setBigContentTitle(title); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { s.setSummaryText(text); return this; }
        public BigPictureStyle bigPicture(Bitmap picture) { s.bigPicture(picture); return this; }
    }
}
