/*
 * Maps an integer select type to a new SelectFromWhere implementation and returns null for any
 * type without one, so callers must check the result.
 */
package com.sellelor.uc.activity.select;

import com.sellelor.uc.base.log.LogUtil;

/**
 * creates the SelectFromWhere that matches a select type
 */
public class SelectFromFactory {
  
  public static SelectFromWhere createSelectFromByType(int type) {
    SelectFromWhere selectFrom = null;
    switch (type) {
      case 1:
        selectFrom = new SelectFromStartChat();
        break;
      // Types 2, 5 and 8 only log and return null, as do unlisted values such as 11 and 13.
      case 2:
        LogUtil.d("SelectFromUtil", "createSelectFromByType->can't generate groupchat selectfrom");
        break;
      case 3:
        selectFrom = new SelectFromSingleChatAdd();
        break;
      case 4:
        selectFrom = new SelectFromGrpAddMember();
        break;
      case 5:
        LogUtil.d("SelectFromUtil", "createSelectFromByType->can't generate msgforward selectfrom");
        break;
      case 6:
        selectFrom = new SelectFromSystemShare();
        break;
      case 7:
        selectFrom = new SelectFromConfForward();
        break;
      case 8:
        LogUtil.d("SelectFromUtil", "createSelectFromByType->can't generate confpartAdd selectfrom");
        break;
      case 9:
        selectFrom = new SelectFromCloudAddMember();
        break;
      case 10:
        selectFrom = new SelectFromCloudShare();
        break;
      case 12:
        selectFrom = new SelectFromMFAddMember();
        break;
      case 14:
        selectFrom = new SelectFromTaskExecutor();
        break;

      case 15:
        selectFrom = new SelectFromTaskAttentions();
        break;

      case 16:
        selectFrom = new SelectFromTaskManager();
        break;
      case 17:
        selectFrom = new SelectFromTaskInboxRuleManager();
        break;
      default:
        // Unlisted types are logged with LogUtil.e, while the recognised types that have no
        // implementation use LogUtil.d.
        LogUtil.e("SelectFromUtil", "createSelectFromByType->unknown select type: %d", type);
        break;
    }
    return selectFrom;
  }
}
