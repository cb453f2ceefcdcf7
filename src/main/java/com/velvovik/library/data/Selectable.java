/*
 * Empty marker interface that declares no methods.
 */
package com.velvovik.library.data;

public interface Selectable {
}
