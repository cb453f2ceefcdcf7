package com.sellelor.tasksdk.ui.manifest;

import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.Comparator;

/**
 * @Description: 类的描述 - 排序比较工具
 */

public class MemberComparator implements Comparator {
    /**
     * May be null; the manager rule is then skipped.
     */
    private Manifest manifest;

    public MemberComparator(Manifest manifest) {
        this.manifest = manifest;
    }
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareMembers((Member) lhs, (Member) rhs);
    }

    public int compareMembers(Member left, Member right) {
        // Members with userId 0 go first, then the manager, then the signed-in user, then everyone
        // else by namePinyin.
        if (left.userId == 0) {
            return -1;
        }
        if (right.userId == 0) {
            return 1;
        }

        if (manifest != null) {
            // The manager is matched by comparing the userId as text with getManagerId().
            if (String.valueOf(left.userId).equals(manifest.getManagerId())) {
                return -1;
            }

            if (String.valueOf(right.userId).equals(manifest.getManagerId())) {
                return 1;
            }
        }
        if (left.userId == UserSession.getInstance().getUserId()) {
            return -1;
        }
        if (right.userId == UserSession.getInstance().getUserId()) {
            return 1;
        }
        // When either pinyin is null the result is 1.
        if (left.namePinyin == null || right.namePinyin == null) {
            return 1;
        }
        if (right.namePinyin == null) {
            return -1;
        }
        return left.namePinyin.compareTo(right.namePinyin);
    }

}
