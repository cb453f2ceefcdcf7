package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Member;

import java.util.Comparator;

/**
 * 成员列表排序: 负责人在前, 其次是当前用户, 其余按姓名拼音排序
 */
public class MemberListComparator implements Comparator<Member> {
    private final long managerId;
    private final long currentUserId;

    public MemberListComparator(long managerId, long currentUserId) {
        this.managerId = managerId;
        this.currentUserId = currentUserId;
    }

    @Override
    public int compare(Member lhs, Member rhs) {
        int rank = rank(lhs) - rank(rhs);
        if (rank != 0) {
            return rank;
        }
        String l = lhs.namePinyin != null ? lhs.namePinyin : (lhs.userName != null ? lhs.userName : "");
        String r = rhs.namePinyin != null ? rhs.namePinyin : (rhs.userName != null ? rhs.userName : "");
        return l.compareToIgnoreCase(r);
    }

    private int rank(Member member) {
        if (member.userId == managerId) {
            return 0;
        }
        if (member.userId == currentUserId) {
            return 1;
        }
        return 2;
    }
}
