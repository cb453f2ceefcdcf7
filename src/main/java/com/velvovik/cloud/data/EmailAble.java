/*
 * Declares a single email getter, implemented through BaseMemberData.
 */
package com.velvovik.cloud.data;

public interface EmailAble {
	public String getEmail();
}
