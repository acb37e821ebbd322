// Stand-in for the support library's NotificationCompat (obfuscated member names): a Builder over the platform's Notification.Builder, and InboxStyle.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		/** setSmallIcon */
		public Builder d(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** setContentTitle */
		public Builder b(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** setContentText */
		public Builder a(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setLights(int argb, int onMs, int offMs) {
			builder.setLights(argb, onMs, offMs);
			return this;
		}

		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		/** setAutoCancel */
		public Builder a(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** setDefaults */
		public Builder b(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setStyle(Style style) {
			builder.setStyle(style.style);
			return this;
		}

		/** setGroup */
		public Builder a(String groupKey) {
			builder.setGroup(groupKey);
			return this;
		}

		/** build */
		public Notification a() {
			return builder.build();
		}
	}

	public abstract static class Style {

		final Notification.Style style;

		Style(Notification.Style style) {
			this.style = style;
		}
	}

	public static class InboxStyle extends Style {

		public InboxStyle() {
			super(new Notification.InboxStyle());
		}

		/** setBigContentTitle */
		public InboxStyle b(CharSequence title) {
			((Notification.InboxStyle) style).setBigContentTitle(title);
			return this;
		}

		/** addLine */
		public InboxStyle a(CharSequence line) {
			((Notification.InboxStyle) style).addLine(line);
			return this;
		}
	}
}
