/*
 * Backs a chat list in which each row shows one DialogMessageData: avatar and sender name, text,
 * send status, file attachments and an optional time header. getView builds or reuses a
 * ViewHolder, then fills it from the message and the shared members map. A sender missing from
 * that map is fetched by loadMemberName, which later fills the name and adds the member. Rows
 * whose sender is selfId are placed on the right, all others on the left. wrapUrlSpans swaps link
 * spans in the text for DefensiveURLSpan, which opens internal links through WebLoginHelper and
 * others with the normal URL action unless suppressLinkClick is set.
 */
package com.velvovik.cloud.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.WebLoginHelper;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.DialogManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.FileNameUtils;

import java.util.ArrayList;

public class DialogMessageListAdapter extends BaseAdapter {

    /**
     * getCount and getItem treat null as an empty list.
     */
    private ArrayList<DialogMessageData> messages;
    private LayoutInflater inflater;
    private Context context;


    /**
     * These widths are applied only when a row view is first inflated; recycled rows keep what
     * they got then.
     */
    private int maxTextWidth;
    private int minFileNameWidth;
    private int maxFileNameWidth;
    /**
     * Sender id whose messages are laid out on the right side.
     */
    private int selfId;
    private String dialogId;
    /**
     * Member cache keyed by sender id; getView reads it and loadMemberName adds to it.
     */
    private SparseArray<DialogMemberData> members;

    /**
     * Static, so it is shared by every link span in every adapter; when set, the next link click
     * is skipped, and each click resets it, so it blocks one click only.
     */
    private static boolean suppressLinkClick;
    /**
     * The listeners are attached only when a row is first inflated, so replacing them later does
     * not reach rows that already exist.
     */
    public View.OnClickListener failClickListener;
    public View.OnClickListener contentClickListener;
    private View.OnClickListener imageClickListener;
    private View.OnLongClickListener imageLongClickListener;
    private View.OnLongClickListener contentLongClickListener;


    /**
     * Stands in for the stock link span and checks a cleaned copy of the URL to choose between the
     * in-app web login and the default link action.
     */
    private static class DefensiveURLSpan extends URLSpan {

        private String url;
        private Context context;

        public DefensiveURLSpan(String url, Context context) {
            super(url);

            // Quotes are stripped only from this copy, used for the internal check and
            // WebLoginHelper; the base span keeps the url as given, quotes included.
            this.url = url.replace("\'", "").replace("\"", "");
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            if (!suppressLinkClick) {
                try {
                    // Internal urls open through WebLoginHelper, and others use the default
                    // URLSpan action; a missing handler activity is silently ignored.
                    if (AppInfo2.isInternalUrl(url)) {
                        WebLoginHelper.openWebLogin(context, false, url);
                    } else {
                        super.onClick(widget);
                    }
                } catch (ActivityNotFoundException e) {
                }
            }
            suppressLinkClick = false;
        }
    }


    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New views get their widths, listeners and holder once; recycled views recover the holder
        // from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.chat_text);
            holder.textView.setMaxWidth(maxTextWidth);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.chat_image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_progress);
            holder.failImage = (ImageView) convertView.findViewById(R.id.chat_fail);
            holder.dateline = (TextView) convertView.findViewById(R.id.chat_dateline);
            holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.chat_text_rl);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.chat_content_ll);
            holder.senderName = (TextView) convertView.findViewById(R.id.chat_sender_name);
            holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.chat_file_rl);
            holder.fileImage = (ImageView) convertView.findViewById(R.id.chat_file_img);
            holder.fileNameText = (TextView) convertView.findViewById(R.id.chat_file_name);
            holder.fileNameText.setMinWidth(minFileNameWidth);
            holder.fileNameText.setMaxWidth(maxFileNameWidth);
            holder.fileSizeText = (TextView) convertView.findViewById(R.id.chat_file_filesize);

            // These listeners are shared by all rows; the tags set on each bind below tell them
            // which row or sender was hit.
            holder.contentLayout.setOnClickListener(contentClickListener);
            holder.contentLayout.setLongClickable(true);
            holder.contentLayout.setOnLongClickListener(contentLongClickListener);
            holder.textView.setOnLongClickListener(contentLongClickListener);
            holder.avatarImage.setOnClickListener(imageClickListener);
            holder.avatarImage.setOnLongClickListener(imageLongClickListener);
            holder.failImage.setOnClickListener(failClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DialogMessageData message = messages.get(position);

        // The first row always shows its time. A later row shows it when its dateline exceeds the
        // previous one by more than 1000 * 60; for example, 0 then 90000 gives 90000 and shows it,
        // while 0 then 60000 does not.
        if (position == 0) {
            message.setSelected(true);
        } else {
            long current = message.getDateline();
            long before = messages.get(position - 1).getDateline();
            // Once selected, a message stays selected; the flag lives on the message, not the row,
            // so it survives view recycling.
            if (!message.isSelected()) {
                message.setSelected(current - before > 1000 * 60);
            }
        }

        // Position tags let the shared content, text and fail listeners find the message that was
        // touched.
        holder.contentLayout.setTag(position);
        holder.textView.setTag(position);
        // The sender tag lets a later loadMemberName reply check that this possibly recycled view
        // still shows the same sender.
        holder.senderName.setTag(message.getSender());
        DialogMemberData dialogMemberData = members.get(message.getSender());
        // The name stays empty until the member is known; each bind of a row whose sender is still
        // missing starts another lookup.
        String name = "";
        if (null != dialogMemberData) {
            name = dialogMemberData.getName();
        } else {
            loadMemberName(message.getSender(), holder.senderName);
        }

        AvatarLoader.getInstance().displayAvatar(context, dialogMemberData, holder.avatarImage);
        holder.avatarImage.setTag(message.getSender());
        holder.textView.setText(message.getContent());
        // Works on the text just set and changes nothing unless that text is a SpannableString.
        wrapUrlSpans(holder.textView);
        if (TextUtils.isEmpty(message.getContent())) {
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.textView.setVisibility(View.VISIBLE);
        }
        holder.senderName.setText(name);
        // The progress bar shows for type 2 and the fail icon for type 3; left-side rows hide the
        // progress bar again below.
        holder.progressBar.setVisibility(message.getType() == 2 ? View.VISIBLE : View.GONE);
        holder.failImage.setVisibility(message.getType() == 3 ? View.VISIBLE : View.GONE);
        holder.failImage.setTag(position);

        // Both a null and an empty file list hide the file area.
        if (null != message.getFiles()) {
            if (message.getFiles().size() > 0) {
                holder.fileLayout.setVisibility(View.VISIBLE);
                if (message.getFiles().size() == 1) {  //一个文件
                    DialogMessageFileData dialogMessageFileData = message.getFiles().get(0);
                    String fileName = dialogMessageFileData.getFileName();
                    // An entry whose getDir() is 1 gets the folder icon and an empty size line.
                    if (dialogMessageFileData.getDir() == 1) {
                        holder.fileImage.setImageResource(R.drawable.yk_ic_dir);
                        holder.fileSizeText.setText("");
                    } else {
                        // Image files get a loaded preview; any other file gets an icon chosen
                        // from its file name.
                        if (FileNameUtils.isImageFile(fileName)) {
                            AvatarLoader.getInstance().displayAvatar(context, dialogMessageFileData, holder.fileImage);
                        } else {
                            holder.fileImage.setImageResource(FileNameUtils.getFileIcon(context, fileName));
                        }

                        holder.fileSizeText.setText(AppInfo2.formatFileSize(context, dialogMessageFileData.getFileSize()));
                    }

                    holder.fileNameText.setText(fileName);
                } else {  //多个文件
                    // Several files share one icon, a shortened run of their names and a
                    // total-count line.
                    holder.fileImage.setImageResource(R.drawable.ic_xls);
                    holder.fileNameText.setText(joinFileNames(message.getFiles()));
                    String fileCount = String.format(context.getString(R.string.file_count_in_total_format), message.getFiles().size());
                    holder.fileSizeText.setText(fileCount);
                }

            } else {
                holder.fileLayout.setVisibility(View.GONE);
            }

        } else {
            holder.fileLayout.setVisibility(View.GONE);
        }

        // A message goes on the right only when its sender is nonzero, equals selfId and its
        // action is not notice; getAction() must not be null here.
        if (message.getSender() != 0 && (!message.getAction().equals("notice")) && message.getSender() == selfId ) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatarImage.getLayoutParams();
            // Each rule is cleared before its opposite is added, because a recycled view still
            // carries the rules set by its previous bind.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.avatarImage.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.textLayout.getLayoutParams();
            params2.addRule(RelativeLayout.RIGHT_OF, 0);
            params2.addRule(RelativeLayout.LEFT_OF, R.id.chat_image);
            holder.textLayout.setLayoutParams(params2);

            holder.senderName.setGravity(Gravity.RIGHT);
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) holder.senderName.getLayoutParams();
            params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // Messages from others never show the progress bar, whatever their type.
            holder.progressBar.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatarImage.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.avatarImage.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.textLayout.getLayoutParams();
            params2.addRule(RelativeLayout.LEFT_OF, 0);
            params2.addRule(RelativeLayout.RIGHT_OF, R.id.chat_image);
            holder.textLayout.setLayoutParams(params2);

            holder.senderName.setGravity(Gravity.LEFT);
            holder.senderName.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) holder.senderName.getLayoutParams();
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        // Shows the formatted time header only on rows selected above.
        if (message.isSelected()) {
            holder.dateline.setVisibility(View.VISIBLE);
            holder.dateline.setText(AppInfo2.formatDateline(message.getDateline(), context));
        } else {
            holder.dateline.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Concatenates names without a separator, stopping after 20 files or once the text passes 20
     * characters, then cuts it to 20; for example, names of 12 and 15 characters give 27, cut to
     * the first 20.
     */
    private String joinFileNames(ArrayList<DialogMessageFileData> files) {
        String fileNames = "";
        int fileCount = Math.min(files.size(), 20);
        for (int i = 0; i < fileCount; ++i) {
            fileNames = fileNames + files.get(i).getFileName();
            if (fileNames.length() > 20) {
                break;
            }
        }

        if (fileNames.length() > 20) {
            return fileNames.substring(0, 20);
        }
        return fileNames;
    }

    private void wrapUrlSpans(TextView textView) {
        CharSequence extractedText = textView.getText();
        if (extractedText instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) extractedText;
            // getSpans returns an array, so removing and adding spans inside the loop does not
            // disturb the iteration; each new span covers the same range with flags 0.
            for (URLSpan urlSpan : spannableString.getSpans(0, spannableString.length(), URLSpan.class)) {
                int start = spannableString.getSpanStart(urlSpan);
                int end = spannableString.getSpanEnd(urlSpan);
                spannableString.removeSpan(urlSpan);
                spannableString.setSpan(new DefensiveURLSpan(urlSpan.getURL(), context), start, end, 0);
            }
        }
    }

    /**
     * Fetches a member missing from members. On a 200 reply it writes the name into the given view
     * if that view still shows this member, and stores the member, with join time set to now, in
     * members.
     */
    private void loadMemberName(final int memberId, final TextView textView) {
        CloudApi.getInstance().getMemberInfoAsync(0, memberId, new HttpEngine.ResultCallback() {
            @Override
            public void onResult(int requestId, Object result, int errorType) {
                // A network error drops the reply without any message; the name stays empty until
                // a later bind asks again.
                if (errorType == 1) {
                    return;
                }
                if (null != result) {
                    MemberData memberData = (MemberData) result;
                    if (memberData.getCode() == 200) {
                        // Integer.valueOf matches the boxed sender id that getView stored as the
                        // tag.
                        if (Integer.valueOf(memberId).equals(textView.getTag())) {
                            textView.setText(memberData.getName());
                        }
                        DialogMemberData dialogMemberData = new DialogMemberData(memberData);
                        dialogMemberData.setJoinTime(System.currentTimeMillis());
                        members.put(memberId, dialogMemberData);
                    }
                }
            }
        });
    }


    /**
     * Caches one row's child views; stored as that row's tag and reused on recycling.
     */
    static class ViewHolder {
        TextView textView;
        ImageView avatarImage;
        ProgressBar progressBar;
        ImageView failImage;
        TextView dateline;
        RelativeLayout textLayout;
        LinearLayout contentLayout;
        TextView senderName;

        RelativeLayout fileLayout;
        ImageView fileImage;
        TextView fileNameText;
        TextView fileSizeText;
    }
}
