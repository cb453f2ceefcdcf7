/*
 * Gives out one shared partial wake lock and counts nested acquire and release calls with
 * lockCounter. The platform lock is created lazily and set to non-reference-counted, so this
 * class's own counter decides when it is really released. All state changes happen under _lock,
 * and failures are logged instead of thrown.
 */
package com.pritedex.android.sip.service;

import android.os.PowerManager;

import com.pritedex.android.execution.ExecutionWakeLock;
import com.pritedex.android.log.MarketLog;

public class ServicePJSIPIncomingCallsLock implements ExecutionWakeLock {

	/**
	 * Number of successful acquires not yet released; release clamps it at zero.
	 */
	private long lockCounter;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Private monitor for the counter and wake lock, so outside code cannot block on this object.
     */
    private Object _lock = new Object();

    public ServicePJSIPIncomingCallsLock(PowerManager powerManager) {
		super();
		this.powerManager = powerManager;
	}
    
    @Override
    public void acquire(String message) {
		synchronized (this._lock) {
			try {
				// Created on first acquire, so a PowerManager that fails here only logs the error
				// and leaves the counter unchanged.
				if (this.wakeLock == null) {
					this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Easiio VoIP Incoming");
					// Without reference counting, one platform release drops the lock however many
					// acquires came first, so this class's counter must track the nesting.
					this.wakeLock.setReferenceCounted(false);
				}
			} 
			catch (Throwable ex) {
			        MarketLog.w("[RC]IncomingCallsLock", " acquire:newWakeLock:exception:" + ex.toString());
		        
		        return;
			}
			try {
				// The platform lock is only taken once; further acquires just raise the counter.
				if (!this.wakeLock.isHeld()) {
					this.wakeLock.acquire();
				}
			}
			catch (Throwable ex) {
			        MarketLog.w("[RC]IncomingCallsLock", " acquire:acquire:exception:" + ex.toString());
		        
		        return;
			}
			// Incremented only after the lock is known held, so a failed acquire is never counted.
			this.lockCounter++;
			
		}
		
		// Read outside _lock; it warns from the second outstanding acquire onward.
		if(this.lockCounter >= 2){
		        MarketLog.w("[RC]IncomingCallsLock", " acquire:limit:" +String.valueOf(this.lockCounter));
	    }

	}

	public long getLockCounter() {
		synchronized (this._lock) {
			return this.lockCounter;
		}
	}

	@Override
	public boolean isHeld() {
		synchronized (this._lock) {
			try {
		    	if(this.wakeLock == null)
		    		return false;

				return this.wakeLock.isHeld();
			}
			catch (Throwable ex) {
				return false;
			}
		}
	}

	@Override
	public void release(String message) {
		synchronized (this._lock) {
			// An unmatched release would drive the counter to -1; it is clamped back to 0 with a
			// warning.
			this.lockCounter--;
			if (this.lockCounter < 0) {
				MarketLog.w("[RC]IncomingCallsLock", " relase:negative counter:");
				this.lockCounter = 0;
			}
	        boolean releaseWakeLock = false;
	        
	        try {
	        	// Example: two acquires and one release leave the counter at 1 and the lock held;
	        	// only the second release frees it.
	        	if (this.lockCounter == 0 && this.wakeLock != null && 
	        		this.wakeLock.isHeld()) {
	        		releaseWakeLock = true;
					this.wakeLock.release();
				}
			} 
	        catch (Throwable ex) {
				        MarketLog.w("[RC]IncomingCallsLock", " release:release:exception:" + ex.toString());
				        // On failure it returns before logging "Released"; the counter has already
				        // been decremented.
				        return;
			}
	        if(releaseWakeLock) {
				MarketLog.d("[RC]IncomingCallsLock", "Released");
			}
		}
	}

	@Override
	public void releaseAll() {
		synchronized (this._lock) {
			if (this.lockCounter > 0) {
					MarketLog.d("[RC]IncomingCallsLock", " releaseAll:counter is " + 	String.valueOf(this.lockCounter));
			}
			// Resets the counter whatever its value and frees the lock if held, discarding any
			// outstanding acquires.
			this.lockCounter = 0;
			try {
				if (this.wakeLock != null && this.wakeLock.isHeld()) {
					this.wakeLock.release();
				}
			} catch (Throwable ex) {
					MarketLog.w("[RC]IncomingCallsLock", " releaseAll:release:exception:" + ex.toString());
			}
		}
	}
}
