package com.velvovik.library.imageutils;

/**
 * Supplied by the host app: loads the avatar of a member (by the host's user id) and hands it to
 * the callback, on any thread.
 */
public interface AvatarProvider {
    void requestAvatar(int userId, AvatarCallback l);
}
