/*
 * Empty marker interface that declares no methods, only a type.
 */
package com.sellelor.library.im.listener;

public interface MsgMarker
{
}
