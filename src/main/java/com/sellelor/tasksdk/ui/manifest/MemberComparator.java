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
        // else by namePinyin. Each rule looks at both sides, so two members of the same rank (two
        // with userId 0, say) compare equal rather than each before the other, which would break
        // the contract Collections.sort relies on.
        int byRank = Integer.compare(rank(left), rank(right));
        if (byRank != 0) {
            return byRank;
        }
        // A null pinyin sorts after every non-null one; two nulls are equal.
        if (left.namePinyin == null || right.namePinyin == null) {
            if (left.namePinyin == right.namePinyin) {
                return 0;
            }
            return left.namePinyin == null ? 1 : -1;
        }
        return left.namePinyin.compareTo(right.namePinyin);
    }

    /**
     * 0 for userId 0, 1 for the manager (the userId equal to getManagerId(); skipped without a
     * manifest), 2 for the signed-in user, 3 for everyone else.
     */
    private int rank(Member member) {
        if (member.userId == 0) {
            return 0;
        }
        if (manifest != null && member.userId == manifest.getManagerId()) {
            return 1;
        }
        if (member.userId == UserSession.getInstance().getUserId()) {
            return 2;
        }
        return 3;
    }

}
