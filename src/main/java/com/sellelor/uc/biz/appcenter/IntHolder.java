/*
 * One mutable int shared across the whole process through a static field.
 */
package com.sellelor.uc.biz.appcenter;

public class IntHolder
{
    public static int value = 0;
}
