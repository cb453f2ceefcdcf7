/*
 * Static helpers for long arrays, plus conversions to and from int arrays. Searching goes through
 * indexOfLongFrom. removeLong takes that index and calls the reflective removeElement, which sizes
 * its copy through getArrayLength. Changes produce a new array rather than modifying the input,
 * though concatLongArrays and removeLong can hand back an input array itself.
 */
package com.sellelor.base.util;

import java.lang.reflect.Array;

public class LongArrayUtils {
    public static boolean containsLong(long[] array, long value) {
        return indexOfLong(array, value) != -1;
    }

    /**
     * Returns the first matching index, or -1 when the value is absent or array is null.
     */
    public static int indexOfLong(long[] array, long value) {
        return indexOfLongFrom(array, value, 0);
    }

    /**
     * A negative fromIdx starts at 0, and one at or past the end gives -1.
     */
    public static int indexOfLongFrom(long[] array, long value, int fromIdx) {
        if (array == null) {
            return -1;
        } else {
            if (fromIdx < 0) {
                fromIdx = 0;
            }

            for(int i = fromIdx; i < array.length; ++i) {
                if (value == array[i]) {
                    return i;
                }
            }

            return -1;
        }
    }

    public static long[] intArrayToLongArray(int[] array) {
        if (array != null) {
            long[] out = new long[array.length];

            for(int i = 0; i < out.length; ++i) {
                out[i] = (long)array[i];
            }

            return out;
        } else {
            return null;
        }
    }

    /**
     * Each value is narrowed to its low 32 bits, so 4294967297L becomes 1 and values above
     * Integer.MAX_VALUE can turn negative.
     */
    public static int[] longArrayToIntArray(long[] array) {
        if (array != null) {
            int[] out = new int[array.length];

            for(int i = 0; i < out.length; ++i) {
                out[i] = (int)array[i];
            }

            return out;
        } else {
            return null;
        }
    }

    /**
     * When either side is null the other is returned itself, not copied, so the caller then shares
     * that array; both null gives null.
     */
    public static long[] concatLongArrays(long[] one, long[] two) {
        if (one == null) {
            return two;
        } else if (two == null) {
            return one;
        } else {
            long[] out = new long[one.length + two.length];
            System.arraycopy(one, 0, out, 0, one.length);
            System.arraycopy(two, 0, out, one.length, two.length);
            return out;
        }
    }

    /**
     * A null array yields a one-element array.
     */
    public static long[] appendLong(long[] array, long element) {
        if (array == null) {
            return new long[]{element};
        } else {
            long[] result = new long[array.length + 1];
            System.arraycopy(array, 0, result, 0, array.length);
            result[array.length] = element;
            return result;
        }
    }

    /**
     * Removes only the first occurrence, so {3, 5, 3} without 3 gives {5, 3}. When the value is
     * absent the same array instance comes back, and null stays null.
     */
    public static long[] removeLong(long[] array, long element) {
        int index = indexOfLong(array, element);
        return (long[])((long[])(index != -1 ? removeElement(array, index) : array));
    }

    /**
     * Copies the elements before index, then those after it shifted left by one. With length 4 and
     * index 1, element 0 is copied, then elements 2 and 3 go to positions 1 and 2.
     */
    private static Object removeElement(Object array, int index) {
        int length = getArrayLength(array);
        if (index >= 0 && index < length) {
            Class type = array.getClass().getComponentType();
            Object result = Array.newInstance(type, length - 1);
            System.arraycopy(array, 0, result, 0, index);
            if (index < length - 1) {
                System.arraycopy(array, index + 1, result, index, length - index - 1);
            }

            return result;
        } else {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + length);
        }
    }

    /**
     * Arrays are matched by instanceof. null fails every test and is reported only afterwards as a
     * NullPointerException, and a non-array argument gives IllegalArgumentException.
     */
    public static int getArrayLength(Object array) {
        if (array instanceof Object[]) {
            return ((Object[])array).length;
        }
        if (array instanceof boolean[]) {
            return ((boolean[])array).length;
        }
        if (array instanceof byte[]) {
            return ((byte[])array).length;
        }
        if (array instanceof char[]) {
            return ((char[])array).length;
        }
        if (array instanceof double[]) {
            return ((double[])array).length;
        }
        if (array instanceof float[]) {
            return ((float[])array).length;
        }
        if (array instanceof int[]) {
            return ((int[])array).length;
        }
        if (array instanceof long[]) {
            return ((long[])array).length;
        }
        if (array instanceof short[]) {
            return ((short[])array).length;
        }
        if (array == null) {
            throw new NullPointerException("array == null");
        }
        if (!array.getClass().isArray()) {
            throw new IllegalArgumentException("Not an array: " + array.getClass());
        }
        throw new IllegalArgumentException("Array has incompatible type: " + array.getClass());
    }

    public static boolean isEmptyLongArray(long[] values) {
        return values == null || values.length == 0;
    }

    public static boolean isEmptyIntArray(int[] values) {
        return values == null || values.length == 0;
    }
}
