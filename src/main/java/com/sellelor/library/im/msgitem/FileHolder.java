package com.sellelor.library.im.msgitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.listener.ChatMsgCallback;

/**
 * Holder for file messages: type icon, name and size.
 */
public class FileHolder extends BaseMsgHolder
{
    public ImageView fileIcon;
    public TextView fileNameText;
    public TextView fileSizeText;

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        fileIcon = (ImageView) view.findViewById(ImResources.id.im_chat_file_icon_iv);
        fileNameText = (TextView) view.findViewById(ImResources.id.im_chat_file_name_tv);
        fileSizeText = (TextView) view.findViewById(ImResources.id.im_chat_file_size_tv);
    }

    /** shows name, size and the icon of the file type */
    protected void bindFile(String fileName, int fileSize)
    {
        if (fileIcon != null)
        {
            FileUtils2.setFileIcon(fileIcon, fileName);
        }
        if (fileNameText != null)
        {
            fileNameText.setText(fileName);
        }
        if (fileSizeText != null)
        {
            fileSizeText.setText(CollectionUtils.formatFileSize(fileSize));
        }
    }

    @Override
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        if (msg instanceof FileData)
        {
            FileData fileData = (FileData) msg;
            bindFile(fileData.fileName, fileData.fileSize);
        }
    }
}
