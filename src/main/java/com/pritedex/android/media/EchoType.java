package com.pritedex.android.media;

/**
 * Echo canceller flags. The low four bits (mask 15) select the algorithm, and the higher bits are
 * independent options, e.g. SPEEX | USE_SW_ECHO = 1 | 64 = 65.
 */
public class EchoType {
	/**
	* Echo canceller algorithm. Value zero for default.
	*/
	public static final int PJMEDIA_ECHO_DEFAULT	       = 0;

	/**
	* Use Speex echo cancellation algorithm.
	*/
	public static final int PJMEDIA_ECHO_SPEEX	       = 1;

	/**
	* Use Simple echo suppressor algorithm.
	*/
	public static final int PJMEDIA_ECHO_SIMPLE           = 2;

	/**
	 * Mask for algorithm part.
	 */
	public static final int PJMEDIA_ECHO_ALGO_MASK        = 15;

	/**
	 * Do NOT protect internal process with mutex.
	 */
	public static final int PJMEDIA_ECHO_NO_LOCK           = 16;

	/**
	 * Use simple fifo for buffering internal frames.
	 */
	public static final int PJMEDIA_ECHO_USE_SIMPLE_FIFO	    = 32;

	/**
	 * Use software echo cancellation.
	 */
	public static final int PJMEDIA_ECHO_USE_SW_ECHO	     = 64;

}
