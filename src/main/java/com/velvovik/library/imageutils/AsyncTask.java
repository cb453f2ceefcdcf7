package com.velvovik.library.imageutils;

/**
 * TODO
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
