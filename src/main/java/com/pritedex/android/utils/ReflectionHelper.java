package com.pritedex.android.utils;

import java.lang.reflect.Method;

public class ReflectionHelper {

    /**
     * A public method without parameters of the class or its supertypes.
     */
    public static Method getMethod(Class<?> cls, String name) throws NoSuchMethodException {
        return cls.getMethod(name);
    }
}
