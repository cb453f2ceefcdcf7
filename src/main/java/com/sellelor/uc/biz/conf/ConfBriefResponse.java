package com.sellelor.uc.biz.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The conference ids (with their times) of a range or of the changes since a time, and the
 * server's time of the answer.
 */
public class ConfBriefResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ConfBriefBean> briefList = new ArrayList<ConfBriefBean>();
    public long curServerTime;
}
