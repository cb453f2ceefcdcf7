// Stand-in for the meeting SDK (not served): the request to join a conference.
package com.cydelix.sdk;

public class ConferenceReq {
    private final String userId;
    private final String userName;
    private final String password;
    private final String iconUrl;
    private String conferenceId;
    private String ucDomain;
    private boolean showInputName;
    private String from;
    private String email;
    private boolean showInvite;
    private TangInterface.InvitationType invitationType;
    private String pstnCallNumber;

    public ConferenceReq(String userId, String userName, String password, String iconUrl) {
        this.userId = userId;
        this.userName = userName;
        this.password = password;
        this.iconUrl = iconUrl;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getIconUrl() { return iconUrl; }
    public String getConferenceId() { return conferenceId; }
    public void setConferenceId(String conferenceId) { this.conferenceId = conferenceId; }
    public String getUcDomain() { return ucDomain; }
    public void setUcDomain(String ucDomain) { this.ucDomain = ucDomain; }
    public boolean isShowInputName() { return showInputName; }
    public void setShowInputName(boolean showInputName) { this.showInputName = showInputName; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean isShowInvite() { return showInvite; }
    public void setShowInvite(boolean showInvite) { this.showInvite = showInvite; }
    public TangInterface.InvitationType getInvitationType() { return invitationType; }
    public void setInvitationType(TangInterface.InvitationType invitationType) { this.invitationType = invitationType; }
    public String getPstnCallNumber() { return pstnCallNumber; }
    public void setPstnCallNumber(String pstnCallNumber) { this.pstnCallNumber = pstnCallNumber; }
}
