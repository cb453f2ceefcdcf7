package com.velvovik.cloud.views;

/**
 * TODO
 */
public class LoadingAvatarView {
}
