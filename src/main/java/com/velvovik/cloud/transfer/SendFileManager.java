package com.velvovik.cloud.transfer;

/**
 * TODO
 */
public class SendFileManager {
}
