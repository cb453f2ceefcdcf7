/*
 * Defines integer log levels 0 and 1 and boolean flags MARKET true, DEV false.
 */
package com.pritedex.android;

public class LogLevel {

	public static final int		LEVEL_MARKET	= 0;
	public static final int		LEVEL_DEV		= 1;

	public static final boolean	MARKET			= true;
	public static final boolean	DEV				= false;
}
