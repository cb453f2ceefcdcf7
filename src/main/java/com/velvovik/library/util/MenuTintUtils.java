package com.velvovik.library.util;

/**
 * TODO
 */
public class MenuTintUtils {
}
