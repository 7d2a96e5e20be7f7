// Stand-in for the support library's NotificationCompat: its Builder hands on to the platform
// Notification.Builder with the given channel.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context, String channelId) {
            // Channels exist from API 26; before that the channel is ignored, as the real one does.
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        /** setContentTitle. */
        public Builder a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText. */
        public Builder b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setContentIntent. */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setOngoing. */
        public Builder b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** setAutoCancel. */
        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setSmallIcon. */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setPriority. */
        @SuppressWarnings("deprecation")
        public Builder b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** build. */
        public Notification a() {
            return builder.build();
        }
    }
}
