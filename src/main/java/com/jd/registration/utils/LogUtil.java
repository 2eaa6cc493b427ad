/*
 * Wraps android.util.Log with a global DEBUG switch and two tag formats. With FORCE set, both tag
 * and message get the ETR_LOG prefix; otherwise the calling method's name, taken from the thread's
 * stack trace, is appended to the tag. Null messages are dropped.
 */
package com.jd.registration.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Public and mutable, so any code can turn all logging off at run time; both flags start as
     * true.
     */
    public static boolean DEBUG = true;
    public static boolean FORCE = true;
    public static final String TAG_ = "ETR_LOG ";
    public static final int METHOD_DEPTH_INT = 3;

    /**
     * Returns a space plus the method name of the stack frame at methodDepthInt + 1, which is
     * index 4 for METHOD_DEPTH_INT 3. On any failure, such as an index past the end of the stack,
     * it returns an empty string and the tag stays unchanged.
     */
    public static String getMethodName(int methodDepthInt) {
        try {
            int idx = methodDepthInt + 1;
            return " " + Thread.currentThread().getStackTrace()[idx].getMethodName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static void e(String tag, String msg) {
        if (DEBUG && msg != null) {
            if (FORCE) {
                Log.e(TAG_ + tag, TAG_ + msg);
            } else {
                Log.e(tag + getMethodName(METHOD_DEPTH_INT), msg);
            }
        }
    }

    /**
     * Writes at info level, not debug, the same as i.
     */
    public static void d(String tag, String msg) {
        if (DEBUG && msg != null) {
            if (FORCE) {
                Log.i(TAG_ + tag, TAG_ + msg);
            } else {
                Log.i(tag + getMethodName(METHOD_DEPTH_INT), msg);
            }
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG && msg != null) {
            if (FORCE) {
                Log.v(TAG_ + tag, TAG_ + msg);
            } else {
                Log.v(tag + getMethodName(METHOD_DEPTH_INT), msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG && msg != null) {
            if (FORCE) {
                Log.w(TAG_ + tag, TAG_ + msg);
            } else {
                Log.w(tag + getMethodName(METHOD_DEPTH_INT), msg);
            }
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (DEBUG && msg != null) {
            if (FORCE) {
                Log.w(TAG_ + tag, TAG_ + msg, throwable);
            } else {
                Log.w(tag + getMethodName(METHOD_DEPTH_INT), msg, throwable);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG && msg != null) {
            if (FORCE) {
                Log.i(TAG_ + tag, TAG_ + msg);
            } else {
                Log.i(tag + getMethodName(METHOD_DEPTH_INT), msg);
            }
        }
    }
}
