/*
 * Two plain data holders with no logic beyond field access: StatusBean carries a client IP, a
 * signal strength and a phone type, and the nested NetworkBean carries one network's type,
 * connection flag, signal level, device name and IP address. Neither class checks or converts the
 * values it stores.
 */
package com.pritedex.android.status;

public class StatusBean {
	private String clientIp;
	private int signalStrength;
	private String phoneType;
	public StatusBean(String clientIp, int signalStrength, String phoneType) {
		super();
		this.clientIp = clientIp;
		this.signalStrength = signalStrength;
		this.phoneType = phoneType;
	}
	/**
	 * The accessors use underscore property names such as client_ip and signal_strength, which are
	 * the same labels toString prints, not the camel-case field names.
	 */
	public String getClient_ip() {
		return clientIp;
	}
	public String getPhone_type() {
		return phoneType;
	}
	public int getSignal_strength() {
		return signalStrength;
	}
	public void setClient_ip(String clientIp) {
		this.clientIp = clientIp;
	}
	public void setPhone_type(String phoneType) {
		this.phoneType = phoneType;
	}
	public void setSignal_strength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
	@Override
	public String toString() {
		return "StatusBean [client_ip=" + clientIp + ", signal_strength="
				+ signalStrength + ", phone_type=" + phoneType + "]";
	}
	
	/**
	 * Static nested, so it is created without a StatusBean. Until its setters are called, its ints
	 * are 0, connected is false and the strings are null.
	 */
	public static class NetworkBean{
		private int networkType;
		private boolean connected;
		private int signalLevel;
		private String deviceName;
		private String ipAddress;
		public String getDeviceName() {
			return deviceName;
		}
		public String getIpAddress() {
			return ipAddress;
		}
		public int getNetworkType() {
			return networkType;
		}
		public int getSignalLevel() {
			return signalLevel;
		}
		public boolean isConnected() {
			return connected;
		}
		public void setConnected(boolean connected) {
			this.connected = connected;
		}
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}
		public void setNetworkType(int networkType) {
			this.networkType = networkType;
		}
		public void setSignalLevel(int signalLevel) {
			this.signalLevel = signalLevel;
		}
		@Override
		public String toString() {
			return "NetworkBean [networkType=" + networkType + ", isConnected="
					+ connected + ", signalLevel=" + signalLevel
					+ ", deviceName=" + deviceName + "]";
		}
	}
}
