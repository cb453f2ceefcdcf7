/*
 * Applies the same counted, non-reference-counted partial wake lock scheme to the VoIP service as
 * a whole and warns from nine outstanding acquires. It also reports whether the screen is on by
 * calling PowerManager.isScreenOn through reflection. That method is looked up once in the
 * constructor and cached. All counter and lock changes happen under _lock.
 */
package com.pritedex.android.sip.service;

import android.os.PowerManager;

import com.pritedex.android.execution.ExecutionWakeLock;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServicePJSIPWakeLock implements ExecutionWakeLock {

	private long lockCounter;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private Object _lock = new Object();
    
    /**
     * Cached reflective handle; it stays null when powerManager is null or the lookup fails, and
     * isScreenOn then falls back to true.
     */
    private Method isScreenOnMethod = null;

    public ServicePJSIPWakeLock(PowerManager powerManager) {
		super();
		this.powerManager = powerManager;
		try {
			if (this.powerManager != null) {
				// Lookup failures are swallowed here; the log line below records whether the
				// method was found.
				isScreenOnMethod = ReflectionHelper.getMethod(this.powerManager.getClass(), "isScreenOn");
			}
		} catch (SecurityException | NoSuchMethodException e) {
		}
		MarketLog.d("[EASIIO]SrvcPJSIPwakeLock", " ServicePJSIPWakeLock Method isScreenOn " + (isScreenOnMethod == null ? "Not present" : "Present"));

	}
    
    @Override
    public void acquire(String message) {
		synchronized (this._lock) {
			try {
				if (this.wakeLock == null) {
					this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Easiio VoIP Service");
					this.wakeLock.setReferenceCounted(false);
				}
			} 
			catch (Throwable ex) {
			        MarketLog.w("[EASIIO]SrvcPJSIPwakeLock", " acquire:newWakeLock:exception:" + ex.toString());
		        
		        return;
			}
			try {
				// Only the first acquire takes the platform lock; later ones just raise the
				// counter.
				if (!this.wakeLock.isHeld()) {
					this.wakeLock.acquire();
				}
			}
			catch (Throwable ex) {
			        MarketLog.w("[EASIIO]SrvcPJSIPwakeLock", " acquire:acquire:exception:" + ex.toString());
		        
		        return;
			}
			// Counted only after both creation and acquisition succeed.
			this.lockCounter++;
			
		}
		
		// Read outside _lock; it warns once nine or more acquires are outstanding.
		if(this.lockCounter >= 9){
		        MarketLog.w("[EASIIO]SrvcPJSIPwakeLock", " acquire:limit:" +String.valueOf(this.lockCounter));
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
	
	/**
	 * Returns true unless the reflective call succeeds and reports false, so a missing method or a
	 * failed call counts as screen on.
	 */
	public boolean isScreenOn() {
		boolean result = true;
		if (powerManager != null && isScreenOnMethod != null) {
			try {
				// invoke returns an Object, which the cast unboxes to a boolean.
				result = (boolean) isScreenOnMethod.invoke(powerManager);
				MarketLog.d("[EASIIO]SrvcPJSIPwakeLock" ," ServicePJSIPWakeLock Method isScreenOn is present result: " + result);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				
			}
		}
		return result;
		
	}

	@Override
	public void release(String message) {
		synchronized (this._lock) {
			// A release with no matching acquire is clamped back to 0 instead of going negative.
			this.lockCounter--;
			if (this.lockCounter < 0) {
				    MarketLog.w("[EASIIO]SrvcPJSIPwakeLock", " relase:negative counter:");
				this.lockCounter = 0;
			}
	        
	        try {
	        	// The platform lock is freed only when the count reaches exactly zero; an
	        	// exception here is logged and the counter stays decremented.
	        	if (this.lockCounter == 0 && this.wakeLock != null && 
	        		this.wakeLock.isHeld()) {
					this.wakeLock.release();
				}
			} 
	        catch (Throwable ex) {
				        MarketLog.w("[EASIIO]SrvcPJSIPwakeLock", " release:release:exception:" + ex.toString());
			}
		}
	}

	@Override
	public void releaseAll() {
		synchronized (this._lock) {
			if (this.lockCounter > 0) {
					MarketLog.d("[EASIIO]SrvcPJSIPwakeLock", " releaseAll:counter is " + 	String.valueOf(this.lockCounter));
			}
			// Drops every outstanding acquire at once, whatever the counter held.
			this.lockCounter = 0;
			try {
				if (this.wakeLock != null && this.wakeLock.isHeld()) {
					this.wakeLock.release();
				}
			} catch (Throwable ex) {
					MarketLog.w("[EASIIO]SrvcPJSIPwakeLock", " releaseAll:release:exception:" + ex.toString());
			}
		}
	}
}
