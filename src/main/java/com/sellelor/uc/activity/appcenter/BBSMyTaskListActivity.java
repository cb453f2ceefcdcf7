package com.sellelor.uc.activity.appcenter;

/**
 * 我的任务: the task feeds of a board (extras extra_bbs_board_id, extra_bbs_board_name and
 * extra_bbs_feed_type "task"), listed as the board's feed list lists them.
 */
public class BBSMyTaskListActivity extends FeedListActivity {
}
