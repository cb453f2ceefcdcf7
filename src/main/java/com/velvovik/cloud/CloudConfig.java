package com.velvovik.cloud;

/**
 * TODO
 */
public class CloudConfig {
}
