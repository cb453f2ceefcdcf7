/*
 * A Parcelable record of the VoIP service lifecycle: an int state code, the latest SIP status,
 * registration and stack flags, and the start time. Setters and getters are synchronized, and the
 * fields are also volatile. state() folds the four intermediate start-up codes into TO_ON, while
 * detailedState() returns the raw code. writeToParcel and readFromParcel must use the same field
 * order for a round trip through a Parcel.
 */
package com.pritedex.android.sip.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.DateTimeUtils;

public class ServiceState implements Parcelable {

	/**
	 * Raw-typed creator; createFromParcel goes through createState to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<ServiceState> CREATOR = new Parcelable.Creator() {
		public ServiceState createState(Parcel parcel) {
			return new ServiceState(parcel);
		}

		public ServiceState[] newStateArray(int size) {
			return new ServiceState[size];
		}

		@Override
		public Object[] newArray(int size) {
			return this.newStateArray(size);
		}

		@Override
		public Object createFromParcel(Parcel parcel) {
			return this.createState(parcel);
		}
	};

	/**
	 * The codes are not ordered by lifecycle (TO_OFF is 50, ON is 40), so compare them only for
	 * equality.
	 */
	public static final int OFF = 1;
	public static final int ON = 40;
	public static final int TO_OFF = 50;
	public static final int TO_ON = 2;
	public static final int TO_ON_HTTP_REGISTRATION = 14;
	public static final int TO_ON_SIP_REGISTRATION = 17;
	public static final int TO_ON_SIP_STACK_CREATION = 7;
	public static final int TO_ON_SIP_STACK_STARTING = 10;

	/**
	 * Volatile as well as guarded by synchronized accessors; dump and toString read them without
	 * the monitor.
	 */
	private volatile EasiioSIP.SipCode latestStatus;
	private volatile boolean restartStack;
	private volatile boolean sipRegistrationState;
	private volatile boolean sipStackCreated;
	private boolean sipStackStarted;
	private long startedTime;
	private volatile int state;

	/**
	 * Starts OFF with status PJSIP_SC_OK, all flags false, and the start time taken from
	 * elapsedRealtime at construction.
	 */
	public ServiceState() {
		this.state = OFF;
		this.startedTime = SystemClock.elapsedRealtime();
		this.latestStatus = EasiioSIP.SipCode.PJSIP_SC_OK;
		this.sipStackCreated = false;
		this.sipStackStarted = false;
		this.sipRegistrationState = false;
		this.restartStack = false;
	}

	/**
	 * Fills in defaults first, then readFromParcel overwrites every field, including startedTime,
	 * so the copy keeps the sender's start time.
	 */
	private ServiceState(Parcel parcel) {
		this.state = OFF;
		this.startedTime = SystemClock.elapsedRealtime();
		this.latestStatus = EasiioSIP.SipCode.PJSIP_SC_OK;
		this.sipStackCreated = false;
		this.sipStackStarted = false;
		this.sipRegistrationState = false;
		this.restartStack = false;
		this.readFromParcel(parcel);
	}

	/**
	 * Maps each state constant to its name; any other int, such as 99, gives "UNKNOWN".
	 */
	public static String getStateLabel(int state) {
		String label;
		switch (state) {
			case OFF: {
				label = "OFF";
				break;
			}
			case TO_ON: {
				label = "TO_ON";
				break;
			}
			case TO_ON_SIP_STACK_CREATION: {
				label = "TO_ON_SIP_STACK_CREATION";
				break;
			}
			case TO_ON_SIP_STACK_STARTING: {
				label = "TO_ON_SIP_STACK_STARTING";
				break;
			}
			case TO_ON_HTTP_REGISTRATION: {
				label = "TO_ON_HTTP_REGISTRATION";
				break;
			}
			case TO_ON_SIP_REGISTRATION: {
				label = "TO_ON_SIP_REGISTRATION";
				break;
			}
			case ON: {
				label = "ON";
				break;
			}
			case TO_OFF: {
				label = "TO_OFF";
				break;
			}
			default: {
				label = "UNKNOWN";
				break;
			}
		}
		return label;
	}

	public static final boolean isValidState(int state) {
		boolean valid = true;
		// True only for the eight state constants declared above.
		if (state != OFF && state != TO_ON && state != TO_ON_SIP_STACK_CREATION && state != TO_ON_SIP_STACK_STARTING && state != TO_ON_HTTP_REGISTRATION && state != TO_ON_SIP_REGISTRATION && state != ON && state != TO_OFF) {
			valid = false;
		}
		return valid;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Unlike state(), this returns intermediate codes such as TO_ON_SIP_STACK_STARTING (10)
	 * unchanged.
	 */
	public synchronized int detailedState() {
		return this.state;
	}

	/**
	 * Reads fields without synchronization, so under concurrent updates the values may not be from
	 * one moment.
	 */
	public String dump() {
		return new StringBuffer("Service: ").append('\n').append("  Started: ").append(DateTimeUtils
				.getUTCandRelativeDateFromElapsedTime(this.startedTime)).append('\n').append("  State  : ").append(
				ServiceState.getStateLabel(this.state)).append(" / ").append(this.latestStatus.msg()).append('\n').
				append("  Stack Created/Started/Restart: ").append(this.sipStackCreated).append('/').append(this
				.sipStackStarted).append('/').append(this.restartStack).toString();
	}

	public synchronized EasiioSIP.SipCode getLatesStatus() {
		return this.latestStatus;
	}

	public synchronized boolean isRestartStack() {
		return this.restartStack;
	}

	public synchronized boolean isSIPRegistrationState() {
		return this.sipRegistrationState;
	}

	public synchronized boolean isSipStackCreated() {
		return this.sipStackCreated;
	}

	public synchronized boolean isSipStackStarted() {
		return this.sipStackStarted;
	}

	public void readFromParcel(Parcel parcel) {
		// Read order: state, restartStack, sipRegistrationState, sipStackStarted, sipStackCreated,
		// status code, startedTime; it must match writeToParcel exactly.
		this.state = parcel.readInt();
		// Any non-zero int counts as true.
		boolean flag = parcel.readInt() != 0 ? true : false;
		this.restartStack = flag;
		flag = parcel.readInt() != 0 ? true : false;
		this.sipRegistrationState = flag;
		flag = parcel.readInt() != 0 ? true : false;
		this.sipStackStarted = flag;
		flag = parcel.readInt() != 0 ? true : false;
		this.sipStackCreated = flag;
		this.latestStatus = EasiioSIP.SipCode.get(parcel.readInt());
		this.startedTime = parcel.readLong();
	}

	public synchronized void set(int newState) {
		// An invalid value such as 99 is logged and ignored, leaving the current state unchanged.
		if (!ServiceState.isValidState(newState)) {
			MarketLog.e("[EASIIO]ServiceState", "setState:Invalid: " + newState);
		} else if (this.state != newState) {
			MarketLog.w("[EASIIO]ServiceState", ServiceState.getStateLabel(this.state) + "->" + ServiceState
					.getStateLabel(newState));
			this.state = newState;
		}
	}

	/**
	 * The status is stored even when newState is rejected as invalid.
	 */
	public synchronized void set(int newState, EasiioSIP.SipCode code) {
		this.set(newState);
		this.setLatestStatus(code);
	}

	public synchronized void setLatestStatus(EasiioSIP.SipCode status) {
		// Compares by reference; setting the same SipCode again changes nothing.
		if (this.latestStatus != status) {
			this.latestStatus = status;
		}
	}

	protected synchronized void setRestartStack(boolean restartStack) {
		this.restartStack = restartStack;
	}

	protected synchronized void setSIPRegistrationState(boolean sipRegistrationState) {
		this.sipRegistrationState = sipRegistrationState;
	}

	public synchronized void setSipStackCreated(boolean sipStackCreated) {
		this.sipStackCreated = sipStackCreated;
	}

	protected synchronized void setSipStackStarted(boolean sipStackStarted) {
		this.sipStackStarted = sipStackStarted;
	}

	// Intermediate start-up states are reported as TO_ON.
	public synchronized int state() {
		int current = this.state;
		// Example: a raw state of TO_ON_SIP_REGISTRATION (17) is returned as TO_ON (2), while ON
		// (40) and TO_OFF (50) pass through unchanged.
		if (current != TO_ON_SIP_STACK_CREATION && current != TO_ON_SIP_STACK_STARTING && current != TO_ON_HTTP_REGISTRATION && current != TO_ON_SIP_REGISTRATION) {
			current = this.state;
		} else {
			current = TO_ON;
		}
		return current;
	}

	public String toString() {
		return new StringBuffer().append(ServiceState.getStateLabel(this.state)).append(" LatestStatus:").append(this
				.latestStatus.msg()).toString();
	}

	/**
	 * Booleans are written as ints 1 or 0, and the status as its int code; the order mirrors
	 * readFromParcel.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.state);
		parcel.writeInt(this.restartStack ? 1 : 0);
		parcel.writeInt(this.sipRegistrationState ? 1 : 0);
		parcel.writeInt(this.sipStackStarted ? 1 : 0);
		parcel.writeInt(this.sipStackCreated ? 1 : 0);
		parcel.writeInt(this.latestStatus.code());
		parcel.writeLong(this.startedTime);
	}
}
