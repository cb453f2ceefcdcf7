package com.sellelor.uc.biz.conf;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A question of the cloud FAQ that a conference is scheduled about: its subject, place, start
 * (seconds), length (seconds) and the users to invite.
 */
public class CloudFaqBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String location;
    public long startTime;
    public int duration;
    public ArrayList<Integer> userIds = new ArrayList<Integer>();

    @Override
    public String toString() {
        return "CloudFaqBean [title=" + title + ", location=" + location + ", startTime=" + startTime + ", duration="
                + duration + ", userIds=" + userIds + "]";
    }
}
