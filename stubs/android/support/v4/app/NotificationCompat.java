// Stand-in for the Android support library, written for BaixadaTaxi: NotificationCompat.Builder
// handed on to the framework's Notification.Builder (the app targets SDK 23: no channel).
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static final int PRIORITY_HIGH = 1;

    @SuppressWarnings("deprecation")
    public static class Builder {

        private final Notification.Builder framework;

        /**
         * Framework calls throughout: setPriority and build need API 16, unlike the support class.
         */
        public Builder(Context context) {
            framework = new Notification.Builder(context);
        }

        public Builder setLights(int argb, int onMs, int offMs) { framework.setLights(argb, onMs, offMs); return this; }
        public Builder setSmallIcon(int icon) { framework.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { framework.setLargeIcon(icon); return this; }
        public Builder setTicker(CharSequence text) { framework.setTicker(text); return this; }
        public Builder setContentTitle(CharSequence title) { framework.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { framework.setContentText(text); return this; }
        public Builder setAutoCancel(boolean autoCancel) { framework.setAutoCancel(autoCancel); return this; }
        public Builder setContentIntent(PendingIntent intent) { framework.setContentIntent(intent); return this; }
        public Builder setPriority(int priority) { framework.setPriority(priority); return this; }
        public Builder setVibrate(long[] pattern) { framework.setVibrate(pattern); return this; }
        public Builder setSound(Uri sound) { framework.setSound(sound); return this; }

        public Notification build() {
            return framework.build();
        }
    }
}
