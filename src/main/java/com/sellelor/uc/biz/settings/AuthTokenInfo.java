/*
 * Holds a token reply's fields plus client-side bookkeeping: the creation time for a 20-second
 * freshness check, and a failure counter that throttles retries.
 */
package com.sellelor.uc.biz.settings;

/**
 * 认证令牌信息
 */
public class AuthTokenInfo {

	public String accessToken;
	public String tokenType;
	public String refreshToken;
	public int expires;
	public String scope;
	
	private boolean authorized = false;
	private int failCount;
	private long lastFailTime;
	private long createdTime = System.currentTimeMillis();
	
	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	@Override
	public String toString() {
		return "AuthTokenInfo{" +
				"accessToken='" + accessToken + '\'' +
				", tokenType='" + tokenType + '\'' +
				", refreshToken='" + refreshToken + '\'' +
				", expires=" + expires +
				", scope='" + scope + '\'' +
				'}';
	}

	/**
	 * 是否在20秒内创建的
	 * @return
	 */
	public boolean isRecentlyCreated(){
		long duration = Math.abs(System.currentTimeMillis() - createdTime);
		return duration <= 20 * 1000;
    }
    
	/**
	 * After three failures, retries are blocked for two minutes counted from the first recorded
	 * failure. Once that window has passed, the counter and the time reset and a retry is allowed.
	 * Example: failures at 0s, 10s and 20s block retries until 120s.
	 */
	public boolean isRetryAllowed() {
		if(failCount < 3)
			return true;
		long duration = Math.abs(System.currentTimeMillis() - lastFailTime);
		if(duration < 2 * 60 * 1000)
			return false;
		lastFailTime = 0;
		failCount = 0;
		return true;
	}
	
	public void recordFailure(){
		failCount++;
		// Only the first failure of a series sets the time, so the window is measured from it
		// rather than from the latest failure.
		if(lastFailTime <= 0){
			lastFailTime = System.currentTimeMillis();
		}
	}
	
}
