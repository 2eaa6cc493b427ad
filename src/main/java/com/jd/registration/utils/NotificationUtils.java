/*
 * Posts, cancels and counts status-bar notifications. postOnGoingNotification picks a path by API
 * level. On Android 8.0 and later, notificationWithIcon creates a channel named after the
 * notification and posts a messaging-style notification itself. Older versions get a plain
 * notification from buildNotification, which the caller then posts. Both paths send taps to the
 * given intent through a PendingIntent keyed by the notification id. A notification count is kept
 * apart in default shared preferences and is only stored and read here.
 */
package com.jd.registration.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.wellatec.jdlinkdealer.R;

import java.util.Date;

public class NotificationUtils {
  /**
   * Shared-preference key for the stored count; readers get 0 when nothing was saved.
   */
  public static final String KEY_NOTIFICATION_COUNT = "KEY_NOTIFICATION_COUNT";
  public static final int NOTIFICATION_ID_INTEGER_ALERT = 999;
  private static final String TAG = NotificationUtils.class.getSimpleName();

  /**
   * Post to notification tray
   *
   * @param number         - set to null, if you do not want to show counter
   */

  public static void postOnGoingNotification(Context context, int notificationId, String ticker,
                                             String title, String contentText, boolean autoCancel,
                                             boolean onGoing, Intent intent, Integer number,
                                             boolean vibrate, boolean light, boolean sound) {
    // Any exception from either path, such as one from a null intent, is caught and logged, so the
    // caller never receives one.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        notificationWithIcon(context, notificationId, ticker,
                title, contentText, intent, autoCancel,
                onGoing, number, vibrate, light, sound);
      } else {
        Notification notification = buildNotification(context, notificationId, ticker,
                title, contentText, intent, autoCancel,
                onGoing, number, vibrate, light, sound);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        LogUtil.v(TAG, "in postOnGoingNotification. notified with contentText: " + contentText);
      }

    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e(TAG, "Exception in postOnGoingNotification" + e.getLocalizedMessage());
    }
  }

  /**
   * Creates or refreshes a channel whose id is the notification id as text and whose name is the
   * title, then posts in that channel. Re-creating an existing channel id only updates its name
   * and description, so each id keeps its own channel settings.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  private static void notificationWithIcon(Context context, int notificationId, String ticker,
                                           String title, String contentText, Intent intent,
                                           boolean autoCancel, boolean onGoing, Integer number,
                                           boolean vibrate, boolean light, boolean sound) {

    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(notificationId),
            title,
            NotificationManager.IMPORTANCE_HIGH);

    notificationChannel.setDescription(contentText);

    notificationManager.createNotificationChannel(notificationChannel);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel.getId());

    // Changes the caller's intent: an existing instance of the target activity on top is reused
    // instead of a new one being stacked.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // The notification id is also the request code, so each id gets its own PendingIntent;
    // FLAG_UPDATE_CURRENT makes a repeat post with the same id replace the extras of the earlier
    // one.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    builder.setSmallIcon(R.drawable.tractor);
    builder.setColor(context.getResources().getColor(R.color.jd_green));
    builder.setAutoCancel(autoCancel);
    builder.setOngoing(onGoing);
    // A null number leaves the count unset.
    if (number != null) {
      builder.setNumber(number);
    }
    if (vibrate) {
      // Pattern: wait 1000 ms, then vibrate for 1000 ms.
      builder.setVibrate(new long[]{1000, 1000});
    }
    if (light) {
      // Red light, 3000 ms on and 3000 ms off.
      builder.setLights(Color.RED, 3000, 3000);
    }
    if (sound) {
      // Each setSound replaces the one before, so the default notification sound is what ends up
      // set.
      builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
    }

    // Create a person to be the author of the message
    Person author = new Person.Builder()
            .setImportant(true)
            .setName(title)
            .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher))
            .setImportant(true)
            .build();

    // Title and content text appear as a single message from a person named after the title,
    // timestamped now; setBuilder attaches the style, since this builder sets no content title or
    // text of its own.
    NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(author);
    messagingStyle.addMessage(contentText, new Date().getTime(), author).setBuilder(builder);

    notificationManager.notify(notificationId, builder.build());
  }

  private static Notification buildNotification(Context context, int notificationId, String ticker,
                                                String title, String contentText, Intent intent,
                                                boolean autoCancel, boolean onGoing, Integer number,
                                                boolean vibrate, boolean light, boolean sound) {

    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Constants.default_channel_id);
    builder.setContentTitle(title);
    builder.setTicker(ticker);
    // From Lollipop on, the tractor drawable with a tint color is the small icon; older versions
    // fall back to the launcher icon.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setSmallIcon(R.drawable.tractor);
      builder.setColor(context.getResources().getColor(R.color.jd_green));
    } else {
      builder.setSmallIcon(R.mipmap.ic_launcher);
    }
    builder.setContentIntent(pendingIntent);
    builder.setAutoCancel(autoCancel);
    builder.setOngoing(onGoing);
    builder.setWhen(System.currentTimeMillis());
    builder.setContentText(contentText);
    if (number != null) {
      builder.setNumber(number);
    }
    if (vibrate) {
      builder.setVibrate(new long[]{1000, 1000});
    }
    if (light) {
      builder.setLights(Color.RED, 3000, 3000);
    }


    // As in notificationWithIcon, only the last setSound counts, which gives the default
    // notification sound.
    if (sound) {
      builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      builder.setSound(Uri.parse("uri://jd_track_uri.mp3"));
      builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
    }

    Notification notification = builder.build();
    // The count is also written to the built notification's number field, matching setNumber.
    if (number != null) {
      notification.number = number.intValue();
    }
    return notification;
  }

  /**
   * Ids of 0 and up cancel one notification, -1 cancels all of this app's notifications, and
   * anything below -1 does nothing.
   */
  public static void cancelNotification(Context context, int notificationId) {
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationId > -1) {
      notificationManager.cancel(notificationId);
    } else if (notificationId == -1) {
      notificationManager.cancelAll();
    }
  }

  /**
   * Cancels only a notification posted with both this tag and this id; notifications posted
   * without a tag are not matched.
   */
  public static void cancelNotification(Context context, String tag, int id) {
    NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(tag, id);
  }

  public static int getNotificationCountFromSharedPrefs(Context context) {
    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    int notiCount = myPrefs.getInt(KEY_NOTIFICATION_COUNT, 0);
    LogUtil.v(TAG, "in getNotificationCount. notiCount: " + notiCount);

    return notiCount;
  }

  public static void setNotificationCountInSharedPrefs(Context context, int count) {
    LogUtil.v(TAG, "in setNotificationCount notiCount: " + count);

    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
    myPrefsEditor.putInt(KEY_NOTIFICATION_COUNT, count);
    // commit writes synchronously, and its success result is ignored.
    myPrefsEditor.commit();
  }
}
