package com.velvovik.cloud.fragment;

/**
 * Preview of a drive note (.gknote). A note is shown and edited as text, like the other notes;
 * Back leaves it the same way (asking first when it was changed).
 */
public class GknoteFragment extends NotePreviewFragment {

    public void handleBackPressed() {
        exitPreview();
    }
}
