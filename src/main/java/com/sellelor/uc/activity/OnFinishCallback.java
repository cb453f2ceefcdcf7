package com.sellelor.uc.activity;

/**
 * A FinishCallback that takes any result (tasks such as LocalAddrCheckTask hand over their
 * ReturnMessage as an Object).
 */
public interface OnFinishCallback extends FinishCallback<Object> {
}
