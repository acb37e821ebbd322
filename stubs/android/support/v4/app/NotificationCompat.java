// Stand-in for the support library's NotificationCompat: a Builder over the platform's Notification.Builder, and InboxStyle.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder {

		private final Notification.Builder builder;

		/**
		 * The platform constructor that takes a channel only exists from API 26, while the support
		 * library's Builder also runs on older platforms.
		 */
		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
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

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setStyle(Style style) {
			builder.setStyle(style.style);
			return this;
		}

		public Builder setGroup(String groupKey) {
			builder.setGroup(groupKey);
			return this;
		}

		public Notification build() {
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

		public InboxStyle setBigContentTitle(CharSequence title) {
			((Notification.InboxStyle) style).setBigContentTitle(title);
			return this;
		}

		public InboxStyle addLine(CharSequence line) {
			((Notification.InboxStyle) style).addLine(line);
			return this;
		}
	}
}
