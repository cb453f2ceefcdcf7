package com.sellelor.uc.activity;

/**
 * Decides which parsed items are kept.
 */
public interface ItemFilter<T> {
  boolean accept(T item);
}
