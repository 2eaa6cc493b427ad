/*
 * reset clears static state by reflection so that each test runs against its own application. For
 * each listed database helper it nulls the non-final static fields typed as that class or as a
 * Context. In ETController every static except booleans is set to 0 if it is an int and to null
 * otherwise. It then clears q1Response and LocalBroadcastManager's singleton. A class or field
 * that cannot be found fails the test through AssertionError.
 */
package com.jd.registration;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jd.registration.controller.ETController;
import com.jd.registration.utils.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app keeps its database helpers as singletons holding the first Context, and the pairing state
 * in statics; Robolectric gives each test a new application, so each test starts by dropping them,
 * and the LocalBroadcastManager that still holds earlier tests' screens as receivers.
 */
public final class TestState {

    private TestState() {
    }

    public static void reset() {
        try {
            for (String name : new String[]{"DBUtils", "CustomerDBUtils", "TractorDBUtils", "CombineDBUtils",
                    "AlertDBUtilsTractor", "AlertDBUtilsCombine"}) {
                Class<?> c = Class.forName("com.jd.registration.database." + name);
                for (Field f : c.getDeclaredFields()) {
                    // Final statics are skipped, and statics of any other type in these classes
                    // keep their values.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && (f.getType() == c || Context.class.isAssignableFrom(f.getType()))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            for (Field f : ETController.class.getDeclaredFields()) {
                // Booleans keep their value across tests, so a test that depends on IS_LOGGED_IN
                // sets it itself.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() != boolean.class) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : null);
                }
            }
            Constants.q1Response = false;
            Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
