/*
 * Models one conference participant and builds it from four sources: a tang data user, a tang
 * phone user, a '#'-separated string from the UCC server, or a list of contacters. Each factory
 * starts from the constructor's defaults and then sets type, state, role and phone numbers from
 * its source. For the UCC string, fillNameAndPhoneNumber then fills the name and numbers by type,
 * looking up the contacter card through ContacterMgr for type 1. getKey and the two phone keys
 * join the type and an ID with '#'. getSortValue ranks parts and compareTo orders them by that
 * rank.
 */
package com.sellelor.uc.biz.conf;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeetingConfPart implements Comparable<MeetingConfPart>,Serializable
{
	
	private static final long serialVersionUID = -5458928932117052557L;
	public static final String TAG = "TangTag";
	//tangID is generated when attached the tang server
	private int tangID = 0;
	//userID if exsits
	private String userID = "";
	//part type, 127 is the default (unknown) value
	private byte type;
	//display name
	private String displayName;
	/**
	 * State codes set in this class are 0, 16, 32, 48, 80 and the default 127, and getSortValue
	 * also groups 1 and 64 with 16.
	 */
	private byte state;
	//is mute
	private boolean isMute;
	private int phoneId;
	/**
	 * Kept apart from isMute, so setMute and setMuteStatus change different fields.
	 */
	private int muteStatus;
	/**
	 * Defaults to 127. isSpeaker treats 1 and 3 as speakers, and getSortValue puts role 2 ahead of
	 * role 3.
	 */
	private byte role;
	private List<PhoneNumber> phoneNumbers;
	private String activePhoneNumber;
	private boolean isMyContacter;
	
	private boolean isTempPhoneUser;
	
	public MeetingConfPart()
	{
		super();
		this.setType((byte) 127);//127 means unknown is used as the default value.
		this.displayName = "";
		this.setState((byte) 127);
		
		this.isMute = false;
		this.role = 127;
		// The list starts empty but mutable, so the factories and fillNameAndPhoneNumber can add
		// numbers to it without a null check.
		this.phoneNumbers = new ArrayList<MeetingConfPart.PhoneNumber>(0);
		this.activePhoneNumber = "";
		this.setPhoneId(0);
	}
	
	/**
	 * Create from data user
	 * <p>
	 * The userName of a data user may look like {type#userID#displayName}.
	 * The MeetingConfPart splits the userName by '#' and fills the corresponding variables.
	 */
	public final static MeetingConfPart fromTangDataUser(TangDataUser tangDataUser)
	{
		if(tangDataUser == null)
			return null;
		MeetingConfPart meetingPart = new MeetingConfPart();
		byte type = 127; 
		String userID = "";
		String name = "";
		String userName = tangDataUser.userName;
		// Example: "1#1001#Name" gives type 1, userID "1001" and display name "Name". A name
		// without any '#' leaves type 127 and an empty userID and name.
		if(userName != null && userName.indexOf("#")!= -1)//我们企信用户返回key为type#UserID#DisplayName
		{
			LogUtil.i(TAG, "Mapping ucc key :" + userName);
			// The -1 limit keeps trailing empty fields, so "1#1001#" yields three fields with an
			// empty name. Once a '#' is found, ss[1] always exists.
			String[] ss = userName.split("#", -1);
			try
			{
				// If the first field is not a valid byte, type keeps its default of 127.
				type = Byte.parseByte(ss[0]);
			}
			catch (NumberFormatException e)
			{
				LogUtil.i(TAG, "Unknown ucc key type :" + ss[0]);
			}
			userID = ss[1];
			if(ss.length > 2)//the display name is optional
				name = ss[2];
		}
			
		meetingPart.type = type;
		meetingPart.tangID = tangDataUser.userId;
		meetingPart.userID = userID;
		meetingPart.displayName = name;
		LogUtil.i(TAG, "fromTangDataUser===>" + meetingPart);
		
		// Role is set after the log line above, so that line still shows the default role 127.
		meetingPart.setRole((byte)tangDataUser.role);
		meetingPart.isMute = false;
		meetingPart.setState((byte) 16);//user is in the conference
	 
		// A phone ID of 0 or a null number leaves the state at 16 and the phone list empty.
		// Otherwise the state becomes 48 and the number is stored as active number, phone ID and a
		// mobile entry.
		if(tangDataUser.phoneID != 0 && tangDataUser.phoneNum != null)
		{
			meetingPart.setState((byte) 48);
			meetingPart.activePhoneNumber = tangDataUser.phoneNum;
			meetingPart.setPhoneId(tangDataUser.phoneID);
			meetingPart.phoneNumbers.add(new PhoneNumber(PhoneNumber.PHONE_TYPE_MOBILE,tangDataUser.phoneNum));
		}
		LogUtil.i(TAG, "Use:"+tangDataUser + "create "+meetingPart);
		return meetingPart;
	}
	/**
	 * From phone user
	 * <p>
	 * The phone number of the TangPhoneUser is also used as the display name.
	 */
	public final static MeetingConfPart fromTangPhoneUser(TangPhoneUser tangPhoneUser,boolean isCallingPhoneUser)
	{
		if(tangPhoneUser == null)
			return null;
		
		MeetingConfPart meetingPart = new MeetingConfPart();
		meetingPart.setActivePhoneNumber(tangPhoneUser.phoneNum);
		meetingPart.setDisplayName(tangPhoneUser.phoneNum);
		// A calling phone user gets state 80 when the current user is host and 32 otherwise. Any
		// other phone user gets 48 when linked to a data user (dataUserId not 0), else 0.
		if(isCallingPhoneUser)
		{
			if(TangConference.getInstance().currentUserIsHost())
			{
				meetingPart.setState((byte) 80);
			}
			else
			{
				meetingPart.setState((byte) 32);
			}
		}
		else
		{
			if(tangPhoneUser.dataUserId != 0)
				meetingPart.setState((byte) 48);
			else
				meetingPart.setState((byte) 0);
		}
		meetingPart.setMute(false);
		meetingPart.setPhoneId(tangPhoneUser.phoneUserId);
		// phoneUserId serves as both the phone ID and, as text, the user ID. Because type is set
		// to 3 below, getINT_UserID returns 0 for this part.
		meetingPart.setUserID(String.valueOf(tangPhoneUser.phoneUserId));
		meetingPart.setRole((byte) 127);
		meetingPart.setTangID(0);
		meetingPart.setType((byte) 3);
		return meetingPart;
	}  
	
	/**
	 * From UCC server. The string looks like {type#userID}; name and phone numbers are filled afterwards.
	 */
	public final static MeetingConfPart fromUccServer(String uccReturnString)
	{
		if(uccReturnString == null || uccReturnString.indexOf("#")== -1)return null;
		// Without a limit, split drops trailing empty fields, so the input needs a numeric type
		// and a non-empty user ID. For example, "1#1001" gives type 1 and userID "1001".
		// Byte.parseByte throws NumberFormatException for a non-numeric type.
		String[] tempStrings = uccReturnString.split("#");
		MeetingConfPart meetingPart = new MeetingConfPart();
		meetingPart.userID = tempStrings[1];
		meetingPart.type = Byte.parseByte(tempStrings[0]);
		meetingPart.isMute = false;
		meetingPart.state = 32;
		meetingPart.setRole((byte) 0);
		LogUtil.i(TAG, "Use-->"+ uccReturnString +"create :--> "+ meetingPart.toString());
		// Must run after type and userID are set, because it picks what to fill by type and, for
		// type 1, looks up the card by the numeric user ID.
		fillNameAndPhoneNumber(meetingPart);
		return meetingPart;
	}
	
	/**
	 * Type 3 uses the user ID as both phone number and display name, type 2 only as display name,
	 * and type 1 reads the contacter card. Other types are left unchanged.
	 */
	private final static void fillNameAndPhoneNumber(MeetingConfPart part)
	{
		
		if(part.type == 3)//phone user, the user id is the phone number
		{
			part.phoneNumbers.add(new PhoneNumber(PhoneNumber.PHONE_TYPE_MOBILE,part.userID));
			part.displayName = part.userID;
		}
		else if(part.type == 2)
		{
			part.displayName = part.userID;
		}
		else if(part.type == 1)//UCC user, look up the contacter card
		{
			// getINT_UserID parses userID here, so a non-numeric ID for a type 1 part throws
			// NumberFormatException.
			ReturnMessage rm = ContacterMgr.getInstance().getContacterCard(part.getINT_UserID(), 0L);
			if (rm.isSuccess())
			{   
				Contacter UccContacter=(Contacter)rm.body;
				
				if(UccContacter!=null){
				    part.setDisplayName(UccContacter.name);
                    // The mobile and work entries are added even when the card's numbers are
                    // empty, whereas fromContacters skips empty numbers.
                    part.getPhoneNumbers().add(new PhoneNumber(PhoneNumber.PHONE_TYPE_MOBILE, UccContacter.mobile));
                    if(UccContacter.detail!=null)
                        part.getPhoneNumbers().add(new PhoneNumber(PhoneNumber.PHONE_TYPE_WORK, UccContacter.detail.workPhone));
				}
				LogUtil.i(TAG, "requestContacterInfo ---> "+part.toString());
			}
			// This line is logged whether or not the card lookup succeeded.
			LogUtil.i(TAG, "fillNameAndPhoneNumber  is not My Contacter "+ part);
		}
	}

	public int getTangID() {
		return tangID;
	}
	
	public String getKey()
	{
		// Reads the displayName field directly, not getDisplayName. Example: type 1, userID
		// "1001", name "N" gives "1#1001#N", the same layout that fromTangDataUser splits.
		return (int)type+"#"+userID+"#"+displayName;
	}
	
	public String getPhoneKey()
	{
		// Example: type 3 with phoneId 42 gives "3#42". getPhoneKeyPhoneNum uses the active number
		// in place of the ID.
		return (int)type+"#"+phoneId;
	}
	
	public String getPhoneKeyPhoneNum()
	{
		return (int)type+"#"+activePhoneNumber;
	}
	
	public void setTangID(int tangID) {
		this.tangID = tangID;
	}
	
	public String getUserID() {
		return userID;
	}
	
	public int getINT_UserID() {
		int ret = 0;
		// Only type 1 user IDs are parsed, and every other type returns 0. A type 1 part with a
		// non-numeric userID throws NumberFormatException.
		if(type == 1)
		{
			ret = Integer.parseInt(userID);
		}
		return ret;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getDisplayName() {
		// For non-type-1 parts, an empty name is replaced by the userID and stored, so later calls
		// return the same value.
		if( TextUtils.isEmpty(displayName)&& type != 1) {
		    displayName = userID;
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getMuteStatus() {
		return muteStatus;
	}
	
	public void setMuteStatus(int mute) {
		this.muteStatus = mute;
	}
	
	public boolean isMute() {
		return isMute;
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public byte getRole() {
		return role;
	}

	public void setRole(byte role) {
		LogUtil.i(TAG, "set "+ displayName +"  role to "+role);
		this.role = role;
	}

	public List<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
	
	/**
	 * get mobile telephone
	 */
	public String getMobileNumber(){
		String mobilenNumber="";
		// If several mobile entries exist, the last one wins, while getHomeNumber returns the
		// first home entry. With no match, the result is "".
		if(phoneNumbers!=(null)&&phoneNumbers.size()>0){
			for(PhoneNumber phoneNumber : phoneNumbers){
				if(phoneNumber.type==(PhoneNumber.PHONE_TYPE_MOBILE))
					mobilenNumber=phoneNumber.getDisplayNumber();
			}
		}
		return mobilenNumber;
	}
	
	/**
	 * get work telephone
	 */
	public String getWorkNumber(){
		String workNumber="";
		if(phoneNumbers!=(null)&&phoneNumbers.size()>0){
			for(PhoneNumber phoneNumber : phoneNumbers){
				if(phoneNumber.type==(PhoneNumber.PHONE_TYPE_WORK))
					workNumber=phoneNumber.getDisplayNumber();
			}
		}
		return workNumber;
	}
	
	/**
	 * get home telephone
	 */
	public String getHomeNumber(){
		if(phoneNumbers!=(null)&&phoneNumbers.size()>0){
			for(PhoneNumber phoneNumber : phoneNumbers){
				if(phoneNumber.type==(PhoneNumber.PHONE_TYPE_HOME))
					return phoneNumber.getDisplayNumber();
			}
		}
		return "";
	}

	public String getActivePhoneNumber() {
		return activePhoneNumber;
	}

	public void setActivePhoneNumber(String activePhoneNumber) {
		this.activePhoneNumber = activePhoneNumber;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public boolean isHost()
	{
		// Compares getINT_UserID with the host ID from TangConference, so any part that is not
		// type 1 is compared as 0.
		int hostID = TangConference.getInstance().getHostId();
		return this.getINT_UserID() == hostID;
	}
	
	public boolean isSpeaker()
	{
		return this.role == 1 || this.role == 3;
	}
	/**
	 * Get the value for sort purpose; lower values come first:
	 * the current user, then role 2, role 3, then parts ordered by state.
	 */
	public long getSortValue()
	{
		// Parts matching none of the cases below keep Long.MAX_VALUE and sort last.
		long ret = Long.MAX_VALUE;
		// The checks run in order and the first match decides. For example, role 2 with state 32
		// gives 2, and role 0 with state 80 gives 5.
		if(this.getINT_UserID() == MyApplication.getInstance().getAppUserId())
		{
			ret =  1;
		}else if(2 == this.role)
		{
			ret =  2;
		}else if(3 == this.role)
		{
			ret =  3;
		}
		else if(state == 16 || state == 0 || state == 1 
				|| state == 48 || this.state == 64)
		{
			ret = 4;
		}
		else if(state == 80)
		{
			ret = 5;
		}
		else if(state == 32)
		{
			ret = 6;
		}
		return ret;
	}
	

	/**
	 * Returns -1, 0 or 1 from the two sort values. Parts with equal rank compare as 0, so a stable
	 * sort such as Collections.sort keeps their existing order.
	 */
	@Override
	public int compareTo(MeetingConfPart o) {
		
		long itemSortValue = this.getSortValue();
		long other = o.getSortValue();
		int ret = 0;
		if(itemSortValue < other )
		{
			ret = -1;
		}
		else if(itemSortValue > other)
		{
			ret = 1;
		}
		return ret;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(" tangID:");
		sb.append(tangID);
		sb.append(" userID:");
		sb.append(userID);
		sb.append(" type:");
		sb.append(type);
		sb.append(" displayName:");
		sb.append((displayName == null)?"null":displayName);
		sb.append(" state:");
		sb.append(state);
		sb.append(" isMute:");
		sb.append(isMute);
		sb.append("phoneId:");
		sb.append(phoneId);
		sb.append(" role:");
		sb.append(role);
		sb.append(" phoneNumber:");
		sb.append((phoneNumbers == null)? "null" :phoneNumbers);
		sb.append(" activePhoneNumber");
		sb.append((activePhoneNumber == null)?"null":activePhoneNumber);
		return sb.toString();
	}
	
	/**
	 * Type is one of the three constants below, and isLastCall marks the number read by
	 * getLastCallNumber.
	 */
	public static class PhoneNumber implements Serializable
	{
		public final static byte PHONE_TYPE_MOBILE = 1;
		public final static byte PHONE_TYPE_WORK = 2;
		public final static byte PHONE_TYPE_HOME = 3;
		private String displayNumber;
		private byte type;
		private boolean isLastCall;
		
		public PhoneNumber( byte t, String phoneNum)
		{
			type = t;
			displayNumber = phoneNum;
		}
		
		public String getDisplayNumber() {
			return displayNumber;
		}
		
		public void setDisplayNumber(String displayNumber) {
			this.displayNumber = displayNumber;
		}
		
		public byte getType() {
			return type;
		}
		
		public void setType(byte type) {
			this.type = type;
		}
		
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(" type:");
			sb.append(type);
			sb.append(" displayNumber:");
			sb.append((displayNumber == null)?"null":displayNumber);
			return sb.toString();
		}

		public boolean isLastCall() {
		    return isLastCall;
		}

		public void setLastCall(boolean isLastCall) {
		    this.isLastCall = isLastCall;
		}
		
	}

	public int getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(int phoneId) {
		this.phoneId = phoneId;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public boolean isMyContacter() {
		return isMyContacter;
	}

	public void setMyContacter(boolean isMyContacter) {
		this.isMyContacter = isMyContacter;
	}

    public void setIsTempPhoneUser(boolean isTempPhoneUser)
    {
        this.isTempPhoneUser = isTempPhoneUser;
    }

    public boolean isTempPhoneUser()
    {
        return this.isTempPhoneUser;
    }

    public String getLastCallNumber(){
    		String lastCALL=null;
    		// If several numbers are flagged as last call, the last one in the list wins.
    		for(PhoneNumber phoneNum:this.phoneNumbers){
    			if(phoneNum.isLastCall){
    				lastCALL=phoneNum.getDisplayNumber();
    			}
    		}
    		// With no flagged number, or an empty one, it falls back to getMobileNumber, which may
    		// return "".
    		if(lastCALL==null||lastCALL.length()==0){
    			lastCALL= getMobileNumber();
    		}
    		return lastCALL;
    }
    
    /**
     * transform MeetingConfPart list from a Contacter list
     */
    public static List<MeetingConfPart> fromContacters(List<Contacter> contacters)
    {
    	// contacters must not be null, since its size is read first.
    	List<MeetingConfPart> meetingList = new ArrayList<MeetingConfPart>(contacters.size());
    	MeetingConfPart meetingPart;
    	PhoneNumber phoneNumber;
    	for(Contacter c:contacters){
    		meetingPart = new MeetingConfPart();
    		meetingPart.setDisplayName(c.name);
    		meetingPart.setMute(false);
    		meetingPart.setMyContacter(true);
    		meetingPart.setPhoneId(0);
    		meetingPart.setRole((byte) 0);
    		// Each contacter becomes a type 1 part with state 32 and role 0, using its contacterId
    		// as the user ID. Mobile and work numbers are added only when non-empty.
    		meetingPart.setState((byte) 32);
    		meetingPart.setTangID(0);
    		meetingPart.setType((byte) 1);
    		meetingPart.setUserID(String.valueOf(c.contacterId));
    		meetingPart.setActivePhoneNumber("");
    		meetingPart.setIsTempPhoneUser(false);
    		if(!TextUtils.isEmpty(c.mobile)){
    			phoneNumber=new PhoneNumber(PhoneNumber.PHONE_TYPE_MOBILE, c.mobile);
    			meetingPart.getPhoneNumbers().add(phoneNumber);
    		}
    		if(c.detail!=null){
        		if(!TextUtils.isEmpty(c.detail.workPhone)){
        			phoneNumber=new PhoneNumber(PhoneNumber.PHONE_TYPE_WORK, c.detail.workPhone);
        			meetingPart.getPhoneNumbers().add(phoneNumber);
        		}
        		
    		}
    		
    		meetingList.add(meetingPart);
    	}
    	
    	return meetingList;
    }
}
