/*
 * Renders a chat bubble for a cloud-disk file message, in a send or receive layout chosen by
 * isSender. createView inflates the layout and caches its child views in fields, bindData fills
 * them from the message's CloudFileContent, and bindListeners wires click and long-click on the
 * content area to the ChatItemListener. The cloud-disk permission is read once, when the holder is
 * constructed, and is reused for every message later bound to it.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudFileContent;

public class CloudFileHolder extends ChatMsgItemFactory.ChatItemHolder
{
    public ImageView fileIconView;

    public TextView fileNameView;

    public TextView fileSizeView;

    public TextView fileStateView;

    public TextView cloudFileView;

    /**
     * Stays true when there is no current user or no user config, so the plain title is shown in
     * that case.
     */
    private boolean yunpanPermitted = true;

    public CloudFileHolder() {
        // Read once here, so a permission change is only seen by holders constructed afterwards.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null) {
            yunpanPermitted = user.config.isCloudDiskEnabled();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSender) {
        View root;
        if (isSender) {
            root = inflater.inflate(R.layout.chat_cloudfile_send_item, null);
        } else {
            root = inflater.inflate(R.layout.chat_cloudfile_receive_item, null);
        }

        initCommonViews(root);
        timeLine = (CommonDateLineText) root.findViewById(R.id.common_time_line_view);
        portrait = (ImageView) root.findViewById(R.id.common_portrait_iv);
        userState = (ImageView) root.findViewById(R.id.common_userstate_iv);
        contentArea = root.findViewById(R.id.chat_msg_content_area);
        fileIconView = (ImageView) root.findViewById(R.id.chat_file_icon);
        fileNameView = (TextView) root.findViewById(R.id.chat_file_name_tv);
        fileSizeView = (TextView) root.findViewById(R.id.chat_file_size_tv);
        fileStateView = (TextView) root.findViewById(R.id.chat_file_state_tv);
        fromArea = root.findViewById(R.id.chat_from_area);
        fromName = (TextView) root.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) root.findViewById(R.id.chat_from_time_tv);
        cloudFileView = (TextView) root.findViewById(R.id.chat_cloud_file);

        // Tagging the root with this holder lets callers get the holder back from the view with
        // getTag.
        root.setTag(this);

        return root;
    }

    @Override
    public void bindData(Context context, final Message msg, boolean isSender, Object... args) {
        super.bindData(context, msg, isSender, args);

        // Both guards return before any view is touched, so the views keep whatever they showed
        // before.
        if (!msg.isCloudFile()) {
            LogUtil.d("CloudFileHolder", "setItemView->Invalid cloud file msg, %s", msg);
            return;
        }

        if (msg.content == null) {
            LogUtil.d("CloudFileHolder", "setItemView->Invalid Document msg content null, msg = %s", msg);
            return;
        }

        CloudFileContent fileContent = (CloudFileContent) msg.getContent();
        if (CloudFileUtil.isDirectory(fileContent)) {// 目录类型的直接显示目录图标；其它文件类型需要显示不同的文件图标
            fileIconView.setImageResource(R.drawable.file_type_dir);
            // The size text is still written below, but stays hidden for directories.
            fileSizeView.setVisibility(View.GONE);
        } else {
            AvatarUtil.setFileIcon(fileIconView, fileContent.fileName);
            // Set back to VISIBLE explicitly because an earlier directory bound to this holder may
            // have hidden it.
            fileSizeView.setVisibility(View.VISIBLE);
        }

        fileNameView.setText(fileContent.fileName);
        fileSizeView.setText(StringUtil2.formatFileSize(fileContent.size, 2));
        // Without permission the title string is followed directly by the no-permission string,
        // with no separator added between them.
        if (yunpanPermitted) {
            cloudFileView.setText(context.getString(R.string.yunpan_title));
        } else {
            cloudFileView.setText(context.getString(R.string.yunpan_title) + context.getString(R.string.has_no_yunpan_permit));
        }
    }

    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener) {

        contentArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                listener.onContentClick(v, msg);
            }
        });
        contentArea.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(msg);
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
        // Called after the content-area listeners are set, so any listener the superclass sets on
        // contentArea would replace these.
        super.bindListeners(msg, listener);
    }
}
