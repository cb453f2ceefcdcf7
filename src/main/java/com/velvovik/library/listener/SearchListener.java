package com.velvovik.library.listener;

/**
 * TODO
 */
public interface SearchListener {
}
