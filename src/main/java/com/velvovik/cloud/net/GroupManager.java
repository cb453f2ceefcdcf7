package com.velvovik.cloud.net;

/**
 * TODO
 */
public class GroupManager {
}
