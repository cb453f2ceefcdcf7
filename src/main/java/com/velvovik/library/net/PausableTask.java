package com.velvovik.library.net;

/**
 * TODO
 */
public abstract class PausableTask implements Runnable {
}
