/*
 * Callback pair for an item's primary and secondary actions.
 */
package com.sellelor.tasksdk.ui.task;

public interface ItemActionListener {
    void onSecondaryAction();

    void onPrimaryAction();
}
