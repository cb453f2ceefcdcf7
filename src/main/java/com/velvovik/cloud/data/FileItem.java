package com.velvovik.cloud.data;

/**
 * TODO
 */
public class FileItem {
}
