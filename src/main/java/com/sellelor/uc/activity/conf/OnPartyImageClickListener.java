package com.sellelor.uc.activity.conf;

/**
 * 参会人头像事件点击接口
 */
public interface OnPartyImageClickListener {
    /**
     * 显示参会人信息
     *
     * @param partyInfo 参会人
     */
    void showPartyInfo(Object partyInfo);

    /**
     * 删除参会人头像
     *
     * @param parInfo 参会人
     */
    void deletePartyInfo(Object parInfo);
}
