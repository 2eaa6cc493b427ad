/*
 * Keeps the unseen-alert count for the launcher badge and shows or removes that badge. The stored
 * count and the visible badge are separate: setBadgeCountInSharedPrefs only stores and showBadge
 * only draws, so a caller changing the count calls both.
 */
package com.jd.registration.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Launcher icon badge of unseen alerts. The count is kept in the default shared preferences; the
 * badge itself goes through ShortcutBadger. Nothing here throws: a launcher without badge support
 * is only logged.
 */
public class BadgeUtils {
  public static final String KEY_BADGE_COUNT = "KEY_BADGE_COUNT";
  private static final String TAG = BadgeUtils.class.getSimpleName();

  public static int getBadgeCountFromSharedPrefs(Context context) {
    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Returns 0 while nothing has been stored yet.
    int badgeCount = myPrefs.getInt(KEY_BADGE_COUNT, 0);
    LogUtil.v(TAG, "in getBadgeCountFromSharedPrefs. badgeCount: " + badgeCount);
    return badgeCount;
  }

  public static void setBadgeCountInSharedPrefs(Context context, int count) {
    LogUtil.v(TAG, "in setBadgeCountInSharedPrefs. badgeCount: " + count);
    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
    myPrefsEditor.putInt(KEY_BADGE_COUNT, count);
    // commit writes synchronously, so a read right after this sees the new count; the boolean it
    // returns is not checked.
    myPrefsEditor.commit();
  }

  /**
   * A count of 0 or less shows no badge.
   */
  public static void showBadge(Context context, int count) {
    try {
      // Example: a count of 3 applies a badge of 3, while 0 or -1 go to removeCount instead.
      boolean applied = count > 0 ? ShortcutBadger.applyCount(context, count)
          : ShortcutBadger.removeCount(context);
      LogUtil.v(TAG, "in showBadge. count: " + count + " applied: " + applied);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e(TAG, "in showBadge. got exception " + e.getMessage());
    }
  }

  public static void clearBadge(Context context) {
    try {
      // Removes only the visible badge; the stored count is left as it is.
      boolean removed = ShortcutBadger.removeCount(context);
      LogUtil.v(TAG, "in clearBadge. removed: " + removed);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtil.e(TAG, "in clearBadge. got exception " + e.getMessage());
    }
  }
}
