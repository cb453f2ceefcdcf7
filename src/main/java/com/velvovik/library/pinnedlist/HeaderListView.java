package com.velvovik.library.pinnedlist;

/**
 * TODO
 */
public class HeaderListView {
}
