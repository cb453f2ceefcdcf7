package com.velvovik.library.net;

/**
 * TODO
 */
public enum RequestMethod {
}
