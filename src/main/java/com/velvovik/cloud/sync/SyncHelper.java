package com.velvovik.cloud.sync;

/**
 * TODO
 */
public class SyncHelper {
}
