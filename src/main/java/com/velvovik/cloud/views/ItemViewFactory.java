/*
 * Builds one row view for search results and related lists from a numeric type code and a data
 * object, inflating a different layout per type and filling it from the matching data class. The
 * factory's keyword highlights matches in file names, chat message text, member names and emails,
 * and library names, so set it through the constructor or setKeyword before calling createView.
 * Most branches give child views new ids looked up by name plus position. The finished row view
 * carries the data object as its tag. Thumbnails go through the passed ThumbnailLoader, and
 * avatars and attachment images go through the shared AvatarLoader.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.DialogManager;
import com.velvovik.library.imageutils.ThumbnailLoader;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.FileNameUtils;

import java.util.ArrayList;

public class ItemViewFactory {

    /**
     * Search text passed as is to the AppInfo2 highlight helpers. It stays null with the
     * no-argument constructor until setKeyword is called.
     */
    private String keyword;

    public ItemViewFactory() {

    }

    public ItemViewFactory(String keyword) {
        this.keyword = keyword;
    }

    /**
     * A new keyword affects only views created afterwards; views already built keep the
     * highlighting they were given.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * type picks the branch: 0 file, 1 chat message, 2 member, 3 header, 4 footer, 5 library, 7
     * department, 8 announcement, 10 library role, 11 message attachment. Any other code, such as
     * 6 or 9, matches no case and null is returned. data must be the class its branch casts to, or
     * a ClassCastException is thrown. loader is used only by the file branch.
     */
    public View createView(Context context, int type, int position, Object data, ThumbnailLoader loader) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Stays null when no case matches, which is why the tag step at the end checks it.
        View view = null;
        MemberData memberData;
        switch (type) {
            case 0: // file
                FileData fileData = (FileData) data;
                view = layoutInflater.inflate(R.layout.search_file_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.file_item_pic);
                // getIdentifier looks up an id resource named from the prefix and position, e.g.
                // "file_item_pic_3" for position 3, and returns 0 when no such resource exists.
                // The same lookup pattern repeats for each child view below.
                imageView.setId(context.getResources().getIdentifier("file_item_pic_" + position, "id", context.getPackageName()));
                TextView title = (TextView) view.findViewById(R.id.file_item_name);
                title.setId(context.getResources().getIdentifier("file_item_name_" + position, "id", context.getPackageName()));
                TextView lastMemberTv = (TextView) view.findViewById(R.id.file_item_lastmembername);
                lastMemberTv.setId(context.getResources().getIdentifier("file_item_lastmembername_" + position, "id", context.getPackageName()));
                TextView size = (TextView) view.findViewById(R.id.file_item_size);
                size.setId(context.getResources().getIdentifier("file_item_size_" + position, "id", context.getPackageName()));
                TextView dataTv = (TextView) view.findViewById(R.id.file_item_dateline);
                dataTv.setId(context.getResources().getIdentifier("file_item_dateline_" + position, "id", context.getPackageName()));
                // getDir() == 1 marks a folder, which gets a folder icon and an empty size. Any
                // other value is treated as a file.
                if (fileData.getDir() == 1) {
                    PropertyData propertyData = fileData.getPropertyData();
                    // The null check lets folders without property data fall back to the plain
                    // folder icon.
                    if(propertyData != null && propertyData.getCollectionType().equals("private")){  //是否是收藏文件夹
                        imageView.setImageResource(R.drawable.yk_ic_collection_folder);
                    }else{
                        imageView.setImageResource(R.drawable.yk_ic_dir);
                    }

                    size.setText("");
                } else {
                    // The generic icon for the file type is set first, so the row shows an image
                    // even when no thumbnail applies or before one is loaded over it.
                    imageView.setImageResource(fileData.getIconResId(context));
                    if (FileNameUtils.isThumbnailSupported(fileData.getFileName())) {
                        // The image view's own tag records ai as 2, psd as 1 and any other
                        // thumbnail-supported extension as 0. This tag is separate from the row
                        // view's tag, which is set to the data object at the end.
                        if (FileNameUtils.getExtension(fileData.getFileName()).equals("ai")) {
                            imageView.setTag(2);
                        } else if (FileNameUtils.getExtension(fileData.getFileName()).equals("psd")) {
                            imageView.setTag(1);
                        } else {
                            imageView.setTag(0);
                        }
                        loader.loadImage(fileData.getThumbnailUrl(),imageView,false);
                    }
                    // A comma is appended after the formatted size. Folders get an empty size and
                    // no comma.
                    size.setText(AppInfo2.formatFileSize(context, fileData.getFileSize()) + ",");
                }
                lastMemberTv.setText(fileData.getLastMemberName());
                // getLastDateline is multiplied by 1000L, turning seconds into milliseconds in
                // long arithmetic, e.g. 1500000000 becomes 1500000000000, which would not fit in
                // an int.
                dataTv.setText(AppInfo2.formatDate(fileData.getLastDateline() * 1000L, "yyyy-MM-dd HH:mm", context));
                title.setText(AppInfo2.highlightKeyword(context, fileData.getFileName(), keyword, R.color.color_0, R.color.color_blue));
                break;

            case 1: // chat message
                DialogMessageData dialogMessageData = (DialogMessageData) data;
                // The dialog is looked up by the message's dialog id. It supplies both the avatar
                // and the title shown for the message.
                DialogData dialogData = DialogManager.getInstance().getDialog(dialogMessageData.getDialogId());
                view = layoutInflater.inflate(R.layout.search_chat_item, null);
                ImageView chatImgIv = (ImageView) view.findViewById(R.id.search_chat_img_iv);
                chatImgIv.setId(context.getResources().getIdentifier("search_chat_chat_img_" + position, "id", context.getPackageName()));
                AvatarLoader.getInstance().displayAvatar(context, dialogData, chatImgIv);
                TextView chatLastMessageTV = (TextView) view.findViewById(R.id.search_chat_last_message_tv);
                chatLastMessageTV.setId(context.getResources().getIdentifier("search_chat_last_message_" + position, "id", context.getPackageName()));
                TextView chatTV = (TextView) view.findViewById(R.id.search_chat_title_tv);
                chatTV.setId(context.getResources().getIdentifier("search_chat_title_" + position, "id", context.getPackageName()));
                TextView chatTimeTV = (TextView) view.findViewById(R.id.search_chat_dateline_tv);
                chatTimeTV.setId(context.getResources().getIdentifier("search_chat_dateline_" + position, "id", context.getPackageName()));
                chatTV.setText(dialogData.getName());
                // The content is first cut to an excerpt around the keyword with cutAroundKeyword,
                // and the keyword is then highlighted inside that excerpt.
                chatLastMessageTV.setText(AppInfo2.highlightKeyword(context, AppInfo2.cutAroundKeyword(keyword, dialogMessageData.getContent()), keyword, R.color.color_0, R.color.color_blue));
                // The raw dateline goes to formatDateline here, unlike the file branch, which
                // multiplies by 1000 and formats with an explicit pattern.
                chatTimeTV.setText(AppInfo2.formatDateline(dialogMessageData.getDateline(), context));
                break;

            case 2: // member
                memberData = (MemberData) data;
                view = layoutInflater.inflate(R.layout.search_member_item, null);
                ImageView memberAvatar = (ImageView) view.findViewById(R.id.member_avatar);
                memberAvatar.setId(context.getResources().getIdentifier("member_avatar_" + position, "id", context.getPackageName()));
                TextView memberName = (TextView) view.findViewById(R.id.member_name);
                memberName.setId(context.getResources().getIdentifier("member_name_" + position, "id", context.getPackageName()));
                AvatarLoader.getInstance().displayAvatar(context, memberData, memberAvatar);
                // The member's letter is passed alongside the name to highlightKeywordWithLetter.
                // The email line below passes an empty string in that slot and uses color_9
                // instead of color_0 for unhighlighted text.
                memberName.setText(AppInfo2.highlightKeywordWithLetter(context, memberData.getName(), memberData.getMemberLetter(), keyword, R.color.color_0, R.color.color_blue));

                TextView memberDescription = (TextView) view.findViewById(R.id.member_description);
                memberDescription.setId(context.getResources().getIdentifier("member_description_" + position, "id", context.getPackageName()));
                memberDescription.setText(AppInfo2.highlightKeywordWithLetter(context, memberData.getEmail(), "", keyword, R.color.color_9, R.color.color_blue));
                ImageView disableIv = (ImageView) view.findViewById(R.id.member_disable_iv);
                disableIv.setId(context.getResources().getIdentifier("member_disable_" + position, "id", context.getPackageName()));
                // The disabled marker is hidden only when the state equals MEMBER_STATE_ENABLE;
                // every other state shows it.
                disableIv.setVisibility(memberData.getState() == MemberData.MEMBER_STATE_ENABLE ? View.GONE : View.VISIBLE);
                break;

            case 3: // header
                view = layoutInflater.inflate(R.layout.search_header, null);
                TextView headerName = (TextView) view.findViewById(R.id.search_header_type_name);
                // Header and footer rows take their label from data.toString(), so data can be a
                // String or any object whose toString gives the text. Null data throws here.
                headerName.setText(data.toString());
                headerName.setId(context.getResources().getIdentifier("search_header_type_name_" + position, "id", context.getPackageName()));
                break;

            case 4: // footer
                view = layoutInflater.inflate(R.layout.search_footer, null);
                TextView footerName = (TextView) view.findViewById(R.id.search_footer_more_action);
                footerName.setText(data.toString());
                footerName.setId(context.getResources().getIdentifier("search_footer_more_action_" + position, "id", context.getPackageName()));
                break;

            case 5: // library
                view = layoutInflater.inflate(R.layout.search_mount_item, null);
                TextView searchItemTV = (TextView) view.findViewById(R.id.search_mount_name_tv);
                ImageView searchItemIV = (ImageView) view.findViewById(R.id.search_mount_img_iv);
                CompareMount compareMount = (CompareMount) data;
                // The library image is loaded by AvatarLoader from the CompareMount object itself.
                AvatarLoader.getInstance().displayAvatar(context,compareMount,searchItemIV);
                searchItemTV.setId(context.getResources().getIdentifier("search_mount_name_" + position, "id", context.getPackageName()));
                searchItemIV.setId(context.getResources().getIdentifier("search_mount_image_" + position, "id", context.getPackageName()));
                searchItemTV.setText(AppInfo2.highlightKeyword(context, compareMount.getLibraryName(), keyword, R.color.color_0, R.color.color_blue));
                break;

            case 7: // department
                view = layoutInflater.inflate(R.layout.setting_normal_item, null);
                TextView departmentName = (TextView) view.findViewById(R.id.tv_department_content);
                // Of all the branches, only this one accepts null data. The name stays empty and
                // the id is still assigned.
                if (data != null) {
                    GroupData groupData = (GroupData) data;
                    departmentName.setText(groupData.getName());
                }
                departmentName.setId(context.getResources().getIdentifier("ent_info_group_" + position, "id", context.getPackageName()));
                break;

            case 8: // announcement
                view = layoutInflater.inflate(R.layout.announcement_item, null);
                TextView announcementName = (TextView) view.findViewById(R.id.ent_notice_name_tv);
                TextView announcementCount = (TextView) view.findViewById(R.id.ent_notice_count_tv);
                DialogData noticeData = (DialogData)data;
                // The notice's icon string is parsed as an integer enterprise id to find the
                // enterprise name, and a non-numeric icon makes parseInt throw
                // NumberFormatException. When no enterprise is found, the name keeps its layout
                // text.
                EntData entData = MountDataBaseManager.getInstance().getEnt(Integer.parseInt(noticeData.getIcon()));
                if (entData != null) announcementName.setText(entData.getEntName());
                // getType() is shown as the count. A count of 0 hides the number with INVISIBLE,
                // so its space stays in the layout.
                announcementCount.setText(noticeData.getType() + "");
                announcementCount.setVisibility(noticeData.getType() == 0 ? View.INVISIBLE : View.VISIBLE);
                announcementName.setId(context.getResources().getIdentifier("ent_notice_name" + position, "id", context.getPackageName()));
                announcementCount.setId(context.getResources().getIdentifier("ent_notice_count" + position, "id", context.getPackageName()));
                break;

            case 10: // library role item
                view = layoutInflater.inflate(R.layout.lib_member_role_item, null);
                TextView tvName = (TextView) view.findViewById(R.id.tv_lib_setting_role);
                TextView tvPreview = (TextView) view.findViewById(R.id.tv_lib_setting_role_preview);
                TextView tvRead = (TextView) view.findViewById(R.id.tv_lib_setting_role_download);
                TextView tvWrite = (TextView) view.findViewById(R.id.tv_lib_setting_role_editor);
                TextView tvDelete = (TextView) view.findViewById(R.id.tv_lib_setting_role_del);
                TextView tvLink = (TextView) view.findViewById(R.id.tv_lib_setting_role_link);
                ImageView ivPreview = (ImageView) view.findViewById(R.id.iv_lib_setting_role_preview);
                ImageView ivRead = (ImageView) view.findViewById(R.id.iv_lib_setting_role_download);
                ImageView ivWrite = (ImageView) view.findViewById(R.id.iv_lib_setting_role_editor);
                ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_lib_setting_role_del);
                ImageView ivLink = (ImageView) view.findViewById(R.id.iv_lib_setting_role_link);
                MemberData mData = (MemberData) data;
                int entId = mData.getEntId();
                // Here position indexes the member's role list, so it must be within getRoleArr().
                // The role id found there is then matched against the enterprise's roles. This
                // branch assigns no per-position view ids.
                int role = mData.getRoleArr().get(position);
                ArrayList<EntRoleData> arrayList = MountDataBaseManager.getInstance().getEntRoles(entId);
                String name = "";
                // A fresh PropertyData is the fallback when no enterprise role matches. The name
                // then stays empty and the permission flags are whatever a new PropertyData
                // reports.
                PropertyData propertyData = new PropertyData();
                for (EntRoleData entRoleData : arrayList) {
                    // The first role with a matching id wins, and break stops the search.
                    if(entRoleData.getId() == role){
                        name = entRoleData.getName();
                        propertyData = entRoleData.getPropertyData();
                        break;
                    }
                }
                tvName.setText(name);
                // The five permissions all follow the same pattern. A granted permission shows
                // color_2 text with its icon visible; a denied one shows color_9 text with its
                // icon gone.
                if(propertyData.isPreview()){
                    tvPreview.setTextColor(context.getResources().getColor(R.color.color_2));
                    ivPreview.setVisibility(View.VISIBLE);
                }else{
                    tvPreview.setTextColor(context.getResources().getColor(R.color.color_9));
                    ivPreview.setVisibility(View.GONE);
                }
                if(propertyData.isRead()){
                    tvRead.setTextColor(context.getResources().getColor(R.color.color_2));
                    ivRead.setVisibility(View.VISIBLE);
                }else{
                    tvRead.setTextColor(context.getResources().getColor(R.color.color_9));
                    ivRead.setVisibility(View.GONE);
                }
                if(propertyData.isWrite()){
                    tvWrite.setTextColor(context.getResources().getColor(R.color.color_2));
                    ivWrite.setVisibility(View.VISIBLE);
                }else{
                    tvWrite.setTextColor(context.getResources().getColor(R.color.color_9));
                    ivWrite.setVisibility(View.GONE);
                }
                if(propertyData.isDelete()){
                    tvDelete.setTextColor(context.getResources().getColor(R.color.color_2));
                    ivDelete.setVisibility(View.VISIBLE);
                }else{
                    tvDelete.setTextColor(context.getResources().getColor(R.color.color_9));
                    ivDelete.setVisibility(View.GONE);
                }
                if(propertyData.isLink()){
                    tvLink.setTextColor(context.getResources().getColor(R.color.color_2));
                    ivLink.setVisibility(View.VISIBLE);
                }else{
                    tvLink.setTextColor(context.getResources().getColor(R.color.color_9));
                    ivLink.setVisibility(View.GONE);
                }
                break;

            case 11: // message attachment
                view = layoutInflater.inflate(R.layout.file_attachment_item, null);
                TextView fileName = (TextView) view.findViewById(R.id.file_name_tv);
                TextView fileSize = (TextView) view.findViewById(R.id.filesize_tv);
                ImageView fileHead = (ImageView) view.findViewById(R.id.file_img_tv);
                DialogMessageFileData dialogMessageFileData = (DialogMessageFileData) data;
                String attachmentName = dialogMessageFileData.getFileName();
                // Attachments use the same getDir() == 1 folder test as file rows.
                if (dialogMessageFileData.getDir() == 1) {
                    fileHead.setImageResource(R.drawable.yk_ic_dir);
                    fileSize.setText("");
                } else {
                    // Thumbnail-capable attachments load through AvatarLoader with the attachment
                    // data, and others get a static icon resolved from the file name. Unlike file
                    // rows, no comma follows the size.
                    if (FileNameUtils.isThumbnailSupported(attachmentName)) {
                        AvatarLoader.getInstance().displayAvatar(context, dialogMessageFileData, fileHead);
                    } else {
                        fileHead.setImageResource(FileNameUtils.getFileIconResId(context, attachmentName));
                    }
                    fileSize.setText(AppInfo2.formatFileSize(context, dialogMessageFileData.getFileSize()));
                }
                fileName.setText(attachmentName);
                break;
        }
        // The data object becomes the row view's tag. Child views keep their own tags, such as the
        // numeric one on a file image.
        if (view != null) view.setTag(data);
        return view;
    }
}
