package com.velvovik.cloud.fragment;

/**
 * TODO
 */
public class GknoteFragment {
}
