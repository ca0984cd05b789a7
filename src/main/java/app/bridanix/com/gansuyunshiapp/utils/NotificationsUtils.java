/*
 * Reports whether the user allows this app's notifications, through NotificationManagerCompat.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    //应用是否可以发送通知
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
