package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies values between beans of different classes that name their fields alike.
 */
public class BeanUtil
{
    private static final String TAG = "BeanUtil";

    /**
     * Copies every public field of source into the field of the same name and type of target.
     * Fields that target lacks are skipped. Returns false when either bean is null or a copy fails.
     */
    public static boolean copyProperties(Object source, Object target)
    {
        if (source == null || target == null)
        {
            return false;
        }
        try
        {
            for (Field field : source.getClass().getFields())
            {
                if (Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }
                Field targetField;
                try
                {
                    targetField = target.getClass().getField(field.getName());
                }
                catch (NoSuchFieldException e)
                {
                    continue;
                }
                if (Modifier.isStatic(targetField.getModifiers()) || Modifier.isFinal(targetField.getModifiers())
                        || !targetField.getType().isAssignableFrom(field.getType()))
                {
                    continue;
                }
                targetField.set(target, field.get(source));
            }
            return true;
        }
        catch (IllegalAccessException e)
        {
            LogUtil.e(TAG, "copyProperties->" + e.getMessage());
            return false;
        }
    }
}
