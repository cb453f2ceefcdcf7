package com.velvovik.library.net;

/**
 * TODO
 */
public class NetConnection {
}
