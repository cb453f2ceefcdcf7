package com.sellelor.base.keyborad;

/**
 * Soft keyboard measures, under the name the sub-task screen uses (see KeyboardUtil).
 */
public class KeyboardHeightUtil extends KeyboardUtil {
}
