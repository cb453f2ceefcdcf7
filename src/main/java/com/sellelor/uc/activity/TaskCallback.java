package com.sellelor.uc.activity;

/**
 * The ResultCallback of a background task (ContacterInfoTask and the like): the result of type T
 * plus the object bound to the task.
 */
public interface TaskCallback<T> extends ResultCallback<T> {
}
