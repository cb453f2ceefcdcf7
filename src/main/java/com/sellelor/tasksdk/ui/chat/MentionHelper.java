/*
 * Tracks the members mentioned in a chat input. insertMention writes the at prefix, the user name
 * and a space at the cursor of the action bar's text view, and records the member by userId.
 * getIds later reconciles that record with the mention names still present in the text and returns
 * their ids. load and save expose the same operations through ItemRepository, and clear empties
 * the record.
 */
package com.sellelor.tasksdk.ui.chat;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.listener.ItemRepository;
import com.sellelor.library.im.widget.ChatActionBar;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionHelper implements ItemRepository {

    private static final String TAG = "MentionHelper";

    private ChatActionBar actionBar;

    // 输入框中包含@消息的人员列表
    private Map<Long, Member> selectedMembers = new HashMap<Long, Member>();

    @Override
    public Object load(String name) {
        return findMemberByName(name);
    }

    @Override
    public void save(Object item, String at) {
        // item must be a Member; the cast throws otherwise.
        insertMention( ((Member) item), at);
    }

    public MentionHelper(ChatActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * 从联系人后@消息
     */
    public void insertMention(Member item, String at) {
        if (item == null)
            return;


        if (!CollectionUtils.isEmpty(item.userName)) {// 用户名为空时不插入
            // Keyed by userId, so mentioning the same user again replaces the entry.
            selectedMembers.put(item.userId, item);

            int index = actionBar.getChatMsgTV().getSelectionStart();

            // With at "@" and userName "Amy", the inserted text is "@Amy " at the selection start.
            String who = at + item.userName + " ";
            actionBar.getChatMsgTV().getText().insert(index, who);
        }

        actionBar.avatarLongClick = false;

        // 显示输入法
        actionBar.showInputMethodPanel();
    }

    @Override
    public long[] getIds() {

        // Returns null, not an empty array, when nothing was mentioned or the text holds no
        // mention names.
        if (CollectionUtils.isEmpty(selectedMembers))
            return null;

        String text = actionBar.getChatMsgTV().getText().toString();
        List<String> userNames = CollectionUtils.parseMentionNames(text);
        if(CollectionUtils.isEmpty(userNames)) return null;
        List<Long> userIds = new ArrayList<Long>();
        Iterator<Long> iterator = selectedMembers.keySet().iterator();
        while(iterator.hasNext()) {
            Long key = iterator.next();
            Member member = selectedMembers.get(key);
            if (userNames.contains(member.userName)) {
                userIds.add(member.userId);
            } else {
                // Members whose name was deleted from the text are pruned from the map here, so
                // later calls and findMemberByName no longer see them.
                iterator.remove();
            }
        }

        long[] mainIds = StringUtils2.collectionToLongArray(userIds);

        return mainIds;
    }

    /*
        根据@消息的姓名查找成员
        */
    public Member findMemberByName(String at) {
        // Linear scan; if two selected members share a name, whichever the HashMap yields first is
        // returned.
        for (Member member : selectedMembers.values()) {
            if (!CollectionUtils.isEmpty(member.userName)
                    && member.userName.equals(at)) {
                return member;
            }
        }

        return null;
    }

    @Override
    public void clear() {
        if (selectedMembers != null)
            selectedMembers.clear();
    }
}
