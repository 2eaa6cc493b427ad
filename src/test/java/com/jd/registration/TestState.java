package com.jd.registration;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app keeps its database helpers as singletons holding the first Context; Robolectric gives each
 * test a new application, so each test starts by dropping them.
 */
public final class TestState {

    private TestState() {
    }

    public static void reset() {
        for (String name : new String[]{"DBUtils", "CustomerDBUtils", "TractorDBUtils", "CombineDBUtils",
                "AlertDBUtilsTractor", "AlertDBUtilsCombine"}) {
            try {
                Class<?> c = Class.forName("com.jd.registration.database." + name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && (f.getType() == c || Context.class.isAssignableFrom(f.getType()))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
