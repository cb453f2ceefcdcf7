// Stand-in for the box remote-control SDK (com.sellelor.sdk.control, QSRemoteControl), which cannot be had:
// what a join needs (name shown, meeting password, conference id, box).
package com.sellelor.sdk.control.sdk;

public class JoinConferenceInfo {
    private String name;
    private String pcode;
    private String boxId;
    private long conferenceId;

    public JoinConferenceInfo(String name, String pcode, String boxId) {
        this.name = name;
        this.pcode = pcode;
        this.boxId = boxId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getPcode() {
        return pcode;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public long getConferenceId() {
        return conferenceId;
    }
}
