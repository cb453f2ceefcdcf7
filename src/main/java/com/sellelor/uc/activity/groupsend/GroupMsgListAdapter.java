/*
 * Shows a list of broadcast messages the user has sent to several people. Each row gives the
 * receiver count, the send time, a button to send again and a body built for the message's content
 * type. getItemViewType sorts each message into one of the TYPE_ constants, and only messages from
 * the broadcast-assist app id can get a non-zero type. getView inflates one row layout that holds
 * every kind of body widget, shows the widgets that type needs and hides the rest. It then fills
 * hybrid text, cloud file and document bodies through private helpers. The list is supplied from
 * outside through setMessages and shared by reference.
 */
package com.sellelor.uc.activity.groupsend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRecordMsgView;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.chat.VoiceMsgHolder;
import com.sellelor.uc.activity.chat.ChatItemListener;
import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.base.widget.RoundedImageView;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.event.impl.GetUserId;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMsgListAdapter extends BaseAdapter {
    /**
     * Tag passed to LogUtil when hybrid content cannot be parsed or is missing.
     */
    private final String LOG_TAG = GroupMsgListAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Hours and minutes only, appended after the day text from TimeUtil in each row's time label.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Stays null until setMessages is called, and getCount then reports zero rows.
     */
    private List<Message> messages;
    /**
     * Starts as true and is read once from the current user's config in the constructor. It only
     * changes the tip text shown under cloud file bodies.
     */
    private boolean hasYunpanPermit = true;
    // 不支持的消息
    public final int TYPE_NONE = 0;
    // 普通的文本消息
    public final int TYPE_TEXT = TYPE_NONE + 1;
    // 图文混合的消息
    public final int TYPE_HYBRID_TEXT = TYPE_TEXT + 1;
    // 单图片消息
    public final int TYPE_IMAGE = TYPE_HYBRID_TEXT + 1;
    // 语音消息
    public final int TYPE_VOICE = TYPE_IMAGE + 1;
    // 云盘文件
    public final int TYPE_CLOUD_FILE = TYPE_VOICE + 1;
    // 共享文档
    public final int TYPE_DOCUMENT = TYPE_CLOUD_FILE + 1;

    /**
     * The cloud disk permission is taken at construction, so a config change later does not reach
     * an adapter that already exists.
     */
    public GroupMsgListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // With no current user or no config, the default of true is kept.
        if (user != null && user.config != null) {
            hasYunpanPermit = user.config.isCloudDiskEnabled();
        }
    }

    @Override
    public int getCount() {
        return null == messages ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The message timestamp serves as the row id, so two messages with equal timestamps get
        // equal ids.
        return messages.get(position).timestamp;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as TYPE_NONE (0), for which getView returns an empty placeholder view.
        int type = 0;
        Message msg = getMessage(position);
        // Any message not from the broadcast-assist app is treated as unsupported, whatever its
        // content.
        if (msg.appId != AppId.AppBroadcastAssist.getValue()) {
            return type;
        }
        Object content = msg.getContent();
        if (content instanceof TextContent) {
            // Hybrid text is a TextContent whose text holds a JSON array of parts, which
            // addHybridContent parses.
            if (((TextContent) content).getType() == TextContentType.HybridText.getValue()) {
                type = TYPE_HYBRID_TEXT;
            } else {
                type = TYPE_TEXT;
            }
        } else if (content instanceof MediaContent) {
            MediaContent mediaContent = (MediaContent) content;
            // Only audio and image media get a type. Video, meeting records and other media stay
            // TYPE_NONE.
            if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeAudio) {
                type = TYPE_VOICE;
            } else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeImage) {
                type = TYPE_IMAGE;
            } else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeVideo) {
                //暂不支持视频消息
            } else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
                //云会议录屏 录音
            }
        } else if (content instanceof EmojiContent) {
            //自定义表情消息暂不支持
        } else if (msg.content instanceof DocumentContent) {
            type = TYPE_DOCUMENT;
        } else if (msg.content instanceof CommentCreateContent) {
            // 评论消息
        } else if (msg.content instanceof CloudFileContent) { // 云盘文件消息
            // Cloud file messages are shown only when the message reports itself as supported.
            // Otherwise they fall back to TYPE_NONE.
            if (msg.isSupported()) {
                type = TYPE_CLOUD_FILE;
            }
        }

        return type;
    }

    public Message getMessage(int position) {
        // Throws if the list is null or the position is out of range; callers rely on getCount
        // bounding the position.
        return messages.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Message message = getMessage(position);
        ViewHolder holder = null;
        // A recycled view is reused only if it carries a holder. The empty View returned for
        // TYPE_NONE has no tag, so when it comes back it triggers a fresh inflate.
        if (view == null || view.getTag() == null) { // 一般第一次进来的时候将所有的控件都加载进来,包括图文混排的控件
            holder = new ViewHolder();
            // A single layout holds the text, image, voice and hybrid widgets for every type, and
            // each type toggles their visibility.
            view = inflater.inflate(R.layout.uc_group_msg_list_item_txt, null);
            holder.countView = (TextView) view.findViewById(R.id.contacter_count);
            holder.timeView = (TextView) view.findViewById(R.id.time_tv);
            holder.contentView = (EmojiTextView) view.findViewById(R.id.group_send_msg_content);
            holder.moreView = (TextView) view.findViewById(R.id.send_one_more);
            holder.imageView = (RoundedImageView) view.findViewById(R.id.group_send_msg_img);
            holder.voiceLayout = (LinearLayout) view.findViewById(R.id.group_send_msg_voice);
            holder.hybridLayout = (LinearLayout) view.findViewById(R.id.group_send_msg_hybird_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The type is recomputed from the message itself, not from the view being recycled.
        int viewType = getItemViewType(position);
        if (holder == null) {
            return view;
        }

        Drawable drawable = context.getResources().getDrawable(R.drawable.arrow);
        // setCompoundDrawables draws the drawable at its current bounds, so the arrow needs bounds
        // set (20 by 35 pixels) to be visible at all.
        drawable.setBounds(0, 0, 20, 35);

        holder.countView.setCompoundDrawables(null, null, drawable, null);
        // The timestamp is treated as milliseconds. For example, 90000 is passed to TimeUtil as 90
        // seconds, while the Date formatted as HH:mm takes the raw 90000.
        holder.timeView.setText(TimeUtil.formatDate(context, message.timestamp / 1000) + "  " + timeFormat.format(new Date(message.timestamp)));

        if (null != message.receivers) {
            // Exactly one receiver picks the singular string and any other count picks the plural.
            // Both receive the count as a format argument.
            if (message.receivers.size() == 1) {
                holder.countView.setText(context.getString(R.string.uc_group_msg_edit_contacter_list_title_singular,
                        message.receivers.size()));
            } else {
                holder.countView.setText(context.getString(R.string.uc_group_msg_edit_contacter_list_title_plurals,
                        message.receivers.size()));
            }
            holder.countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The receiver user ids are copied into an int array in the list's iteration
                    // order when tapped, then passed to UserListActivity through a GetUserId
                    // callback.
                    int[] receivers = new int[message.receivers.size()];
                    int i = 0;
                    for (JID jid : message.receivers) {
                        receivers[i] = jid.userID;
                        i++;
                    }
                    Intent intent = new Intent(context, UserListActivity.class);
                    intent.putExtra("extra_title",
                            context.getString(R.string.contact_title));
                    intent.putExtra("extra_getuserids_callback", new GetUserId(
                            receivers));
                    context.startActivity(intent);
                }
            });
        }

        // Tapping send again opens GroupMsgEditActivity with the same receiver ids under
        // "extra_contacter_ids". With null receivers the tap does nothing.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != message.receivers) {
                    Intent intent = new Intent(context, GroupMsgEditActivity.class);
                    int[] receivers = new int[message.receivers.size()];
                    int i = 0;
                    for (JID jid : message.receivers) {
                        receivers[i] = jid.userID;
                        i++;
                    }
                    intent.putExtra("extra_contacter_ids", receivers);
                    context.startActivity(intent);
                }
            }
        });

        // Each branch sets the visibility of all four body widgets, because a recycled row keeps
        // whatever the previous type left visible.
        switch (viewType) {
            case TYPE_TEXT:
                holder.contentView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybridLayout.setVisibility(View.GONE);
                // Casting is safe here because TYPE_TEXT is only assigned when the content is a
                // TextContent.
                TextContent content = (TextContent) message.content;
                ChatMsgItemFactory.setMessageText(context, holder.contentView, content.getText(),
                        null);
                break;
            case TYPE_HYBRID_TEXT:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybridLayout.setVisibility(View.VISIBLE);
                // The hybrid layout of a recycled row still holds children from its previous
                // message, so it is cleared before new ones are added.
                holder.hybridLayout.removeAllViews();
                addHybridContent(context, message, holder.hybridLayout);
                break;
            case TYPE_IMAGE:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybridLayout.setVisibility(View.GONE);
                MediaContent mediaContent = (MediaContent) message.content;
                Bitmap bitmap = null;
                // An empty thumbnail string shows the default album icon. A thumbnail that fails
                // to decode to a bitmap also ends at that icon through the null check below.
                if (StringUtil2.isEmpty(mediaContent.media_thumb)) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.albums_default_icon);
                } else {
                    bitmap = MediaUtil.getThumbFromBase64Data(mediaContent.media_thumb);
                }

                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                } else {
                    holder.imageView.setImageResource(R.drawable.albums_default_icon);
                }
                break;
            case TYPE_VOICE:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.hybridLayout.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.VISIBLE);

                if (null != message.getContent()) {
                    MediaContent voiceContent = (MediaContent) message.getContent();
                    // The bubble width is derived from the audio duration stored in the media
                    // content.
                    VoiceMsgHolder.setBubbleWidth(holder.voiceLayout, voiceContent.media_duration);
                }
                // The voice layout is expected to hold the ChatRecordMsgView as its first child,
                // and the null check skips binding when it is absent.
                ChatRecordMsgView chatRecordMsgView = (ChatRecordMsgView) holder.voiceLayout
                        .getChildAt(0);
                if (null != chatRecordMsgView) {
                    // Writes the current app user id into the sender field of the shared Message
                    // object, so the change stays on the list item beyond this row.
                    message.from.userID = MyApplication.getInstance().getAppUserId();
                    chatRecordMsgView.setMsg(message);
                }
                break;
            case TYPE_CLOUD_FILE:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybridLayout.setVisibility(View.VISIBLE);
                holder.hybridLayout.removeAllViews();
                // Cloud file and document bodies reuse the hybrid layout as their container, each
                // clearing it first.
                addCloudFileView(context, message, holder.hybridLayout);
                break;
            case TYPE_DOCUMENT:
                holder.contentView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.voiceLayout.setVisibility(View.GONE);
                holder.hybridLayout.setVisibility(View.VISIBLE);
                holder.hybridLayout.removeAllViews();
                addDocumentView(context, message, holder.hybridLayout);
                break;
            default:
                // TYPE_NONE rows get a fresh empty View and do not use the inflated or recycled
                // row at all.
                return new View(context);
        }
        return view;
    }

    /**
     * 将图文混合文本内容添加到布局中
     */
    private void addHybridContent(Context context, Message message, LinearLayout layout) {
        // Removes existing children again, so the method also works when called without the caller
        // clearing the layout.
        TextContent content = (TextContent) message.getContent();
        layout.removeAllViews();
        if (null != content) {
            try {
                // The text is a JSON array of objects, each with an int "type" and a "value" whose
                // shape depends on the type.
                JSONArray jsonArray = new JSONArray(content.getText());
                // Counts only the images actually added, so the index sent to the viewer matches
                // the image's place among the shown ones.
                int imgCount = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // 0：文本  1：图片   2：语音
                    int type = json.getInt("type");
                    if (type == 0) {
                        // Text parts carry Base64 in "value". Flag 0 is Base64.DEFAULT, and the
                        // bytes are turned into a String with the platform charset.
                        String text = new String(Base64.decode(json.getString("value"), 0));
                        TextView textView = createTextView(context, message, text, message.isFromSelf(), null);
                        layout.addView(textView);
                    } else if (type == 1) {
                        JSONObject value = json.getJSONObject("value");
                        String thumbBase64 = value.optString("thumbnail", null);
                        // An image part without a thumbnail is skipped and does not advance
                        // imgCount.
                        if (thumbBase64 == null)
                            continue;
                        ImageView imageView = createImageView(imgCount, message, context, thumbBase64, null);
                        layout.addView(imageView);
                        imgCount++;
                    } else if (type == 2) {//语音 不支持

                    }
                }
            } catch (Exception e) {
                // A parse error ends the loop. Parts already added stay in the layout, and the raw
                // text is logged.
                e.printStackTrace();
                LogUtil.e(LOG_TAG, "msg content is err:" + content.getText());
            }
        } else {
            LogUtil.e(LOG_TAG, "content is null");
        }

    }

    /**
     * 创建图片内容View
     */
    private ImageView createImageView(final int imgCount, final Message message,
                                      final Context context, String thumbBase64, final ChatItemListener listener) {
        ImageView imageView = new ImageView(context);
        Bitmap bitmap = MediaUtil.getThumbFromBase64Data(thumbBase64);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 5dp bottom margin separates stacked images and text in the hybrid body.
        layout.setMargins(0, 0, 0, DeviceUtil2.dipToPixel(context, 5.0F));
        imageView.setLayoutParams(layout);
        // 如果bitmap为null 则显示默认的图片资源
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.albums_default_icon);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer reads the whole message list from the application cache under
                // "extra_view_medialist", so it is pushed before the activity starts.
                MyApplication.getInstance().pushToCache("extra_view_medialist", getMessages());
                Intent intent = new Intent(context, ViewImageActivity.class);
                intent.putExtra("extra_message", message);
                // Tells the viewer which image inside this hybrid message was tapped, counted from
                // zero.
                intent.putExtra("extra_custom_index", imgCount);
                intent.putExtra("extra_clip_Msg_Flag", false);
                intent.putExtra("extra_is_from_hybirdtext", true);
                context.startActivity(intent);
            }
        });
        return imageView;
    }


    /**
     * 创建文字的TextView
     */
    private TextView createTextView(final Context context, final Message message,
                                    final String text, boolean isMine, ChatItemListener listener) {
        EmojiTextView textView = new EmojiTextView(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layout);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and converted to pixels: 3dp side padding, at most 200dp wide, at
        // least 40dp tall.
        textView.setPadding((int) DeviceUtil2.dipToPixelFloat(3), 0, (int) DeviceUtil2.dipToPixelFloat(3), 0);
        textView.setMaxWidth((int) DeviceUtil2.dipToPixelFloat(200));
        textView.setMinHeight((int) DeviceUtil2.dipToPixelFloat(40));
        textView.setTextColor(context.getResources().getColor(R.color.chat_from_textcolor));

        ChatMsgItemFactory.setMessageText(context, textView, text);
        // Phone numbers, web URLs, email and map addresses are marked as auto-link types on the
        // view.
        textView.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        return textView;
    }

    /**
     * 填充云文件信息部件
     */
    private void addCloudFileView(Context context, Message message, LinearLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the container itself, so the findViewById calls
        // below search the whole layout. This works because the caller cleared it first.
        View rootView = inflater.inflate(R.layout.uc_cloud_file_content_item, layout, true);
        ImageView fileIconIv = (ImageView) rootView.findViewById(R.id.chat_file_icon);
        TextView fileNameTv = (TextView) rootView.findViewById(R.id.chat_file_name_tv);
        TextView fileSizeTv = (TextView) rootView.findViewById(R.id.chat_file_size_tv);
        TextView fileTipTv = (TextView) rootView.findViewById(R.id.chat_cloud_file);
        CloudFileContent cloudFileContent = (CloudFileContent) message.getContent();

        // Directories get a folder icon and no size line. Files get an icon chosen from the file
        // name and show their size.
        if (CloudFileUtil.isDirectory(cloudFileContent)) {
            fileIconIv.setImageResource(R.drawable.file_type_dir);
            fileSizeTv.setVisibility(View.GONE);
        } else {
            AvatarUtil.setFileIcon(fileIconIv, cloudFileContent.fileName);
            fileSizeTv.setVisibility(View.VISIBLE);
        }
        fileNameTv.setText(cloudFileContent.fileName);
        // The size is formatted even for directories, where the label is hidden.
        fileSizeTv.setText(StringUtil2.formatFileSize(cloudFileContent.size, 2));
        // Without cloud disk permission the tip adds a no-permission notice after the cloud disk
        // title.
        if (hasYunpanPermit) {
            fileTipTv.setText(context.getString(R.string.yunpan_title));
        } else {
            fileTipTv.setText(context.getString(R.string.yunpan_title)
                    + context.getString(R.string.has_no_yunpan_permit));
        }
    }

    /**
     * 填充文档文件信息部件
     */
    private void addDocumentView(Context context, Message message, LinearLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reuses the cloud file item layout for shared documents.
        View rootView = inflater.inflate(R.layout.uc_cloud_file_content_item, layout, true);
        ImageView fileIconIv = (ImageView) rootView.findViewById(R.id.chat_file_icon);
        TextView fileNameTv = (TextView) rootView.findViewById(R.id.chat_file_name_tv);
        TextView fileSizeTv = (TextView) rootView.findViewById(R.id.chat_file_size_tv);
        View lineView = rootView.findViewById(R.id.line);
        View bottomView = rootView.findViewById(R.id.bottom);
        lineView.setVisibility(View.GONE);
        // The divider and bottom section, where cloud file rows show their tip, are hidden for
        // documents.
        bottomView.setVisibility(View.GONE);
        DocumentContent fileContent = (DocumentContent) message.getContent();
        // The icon is chosen from the document name, just as for cloud files.
        AvatarUtil.setFileIcon(fileIconIv, fileContent.doc_name);
        fileNameTv.setText(fileContent.doc_name);
        fileSizeTv.setText(StringUtil2.formatFileSize(fileContent.size, 2));
    }

    /**
     * 自定义气泡消息类型对应的控件holder
     */
    class ViewHolder {
        /**
         * Found once per inflated row and kept in the view's tag. It shows the receiver count with
         * a trailing arrow and opens the receiver list.
         */
        TextView countView;
        TextView timeView;
        EmojiTextView contentView;
        /**
         * The send again button, whose listener is reset on every bind to capture the current
         * message.
         */
        TextView moreView;
        RoundedImageView imageView;
        /**
         * Holds the voice bubble, whose first child is the ChatRecordMsgView bound in getView.
         */
        LinearLayout voiceLayout;
        /**
         * Shared container for hybrid text parts, the cloud file item and the document item.
         */
        LinearLayout hybridLayout;
    }

    public List<Message> getMessages() {
        // Returns the same list reference passed to setMessages, and this is what image taps push
        // to the cache.
        return messages;
    }

    public void setMessages(List<Message> messages) {
        // Keeps the caller's list by reference without notifying observers, so the list view
        // refreshes only after notifyDataSetChanged.
        this.messages = messages;
    }
}
