/*
 * Lists documents, keeping DocumentInfo entries in its own list. The ArrayAdapter methods add,
 * addAll, insert, remove, getItem, getPosition and clear are overridden to route to typed methods
 * on that list. Mutators notify observers only when the list actually changes. The constructor
 * reads the current user's cloud-disk setting once. getView uses it to label cloud files, then
 * binds type icon, title, uploader name, comment badge, update time and size. A second constructor
 * can hide the comment badge for every row.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocumentListAdapter extends ArrayAdapter {

    private final String logTag = DocumentListAdapter.class.getSimpleName();

    private Context context;
    private List<DocumentInfo> documents;
    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Decided once in the constructor and not refreshed if the user's config changes later.
     */
    private boolean hasYunpanPermit = true;
    /**
     * When false, the comment badge is made INVISIBLE, so it still takes up its space in the row.
     */
    private boolean showComments = true;

    @Override
    public void add(Object object) {
        addDocument((DocumentInfo) object);
    }

    @Override
    public void addAll(Object[] objects) {
        // The runtime array must be a DocumentInfo[]. An Object[] holding documents would still
        // throw ClassCastException.
        addDocuments((DocumentInfo[]) objects);
    }

    @Override
    public Object getItem(int position) {
        return getDocument(position);
    }

    @Override
    public int getPosition(Object object) {
        return indexOfDocument((DocumentInfo) object);
    }

    @Override
    public void insert(Object object, int index) {
        insertDocument((DocumentInfo) object, index);
    }

    @Override
    public void remove(Object object) {
        removeDocument((DocumentInfo) object);
    }

    public DocumentListAdapter(Context context, int layoutResId) {
        // Resource id 0 is passed because getView inflates layoutResId itself.
        super(context, 0);

        this.layoutResId = layoutResId;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.documents = new ArrayList<>(0);
        // check yunpan permit
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Stays true when there is no user or no config object. Only an explicit disabled flag
        // turns it off.
        if (user != null && user.config != null && !user.config.isCloudDiskEnabled()) {
            hasYunpanPermit = false;
        }
    }

    public DocumentListAdapter(Context context, int layoutResId, boolean showComments) {
        this(context, layoutResId);
        this.showComments = showComments;
    }

    /**
     * Returns the backing list itself, so edits by callers skip notifyDataSetChanged.
     */
    public List<DocumentInfo> getDocuments() {
        return this.documents;
    }

    public void addDocument(DocumentInfo document) {
        if (document != null) {
            this.documents.add(document);
            notifyDataSetChanged();
        }
    }

    /**
     * Adopts the given list by reference, or a new empty list for null, so getCount never sees
     * null.
     */
    public void setDocuments(List<DocumentInfo> docs) {
        this.documents = docs != null ? docs : new ArrayList<DocumentInfo>(0);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection collection) {
        // Uses getCount() as the index, which appends the collection at the end.
        addAll(getCount(), collection);
    }

    /**
     * index must lie in 0..getCount(), otherwise List.addAll throws IndexOutOfBoundsException. A
     * null or empty collection changes nothing and does not notify.
     */
    public void addAll(int index, Collection<? extends DocumentInfo> collection) {
        if (collection != null && collection.size() > 0) {
            this.documents.addAll(index, collection);

            notifyDataSetChanged();
        }
    }

    /**
     * Elements are added as given in one pass, followed by a single notification for the whole
     * batch.
     */
    public void addDocuments(DocumentInfo... documents) {
        if (documents != null && documents.length > 0) {
            for (DocumentInfo document : documents) {
                this.documents.add(document);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        this.documents.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.documents.size();
    }

    public DocumentInfo getDocument(int position) {
        // No bounds check, so an invalid position throws IndexOutOfBoundsException from List.get.
        return this.documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int indexOfDocument(DocumentInfo document) {
        return this.documents.indexOf(document);
    }

    public void insertDocument(DocumentInfo document, int index) {
        // A negative index is ignored. An index above getCount() throws from List.add.
        if (index >= 0 && document != null) {
            this.documents.add(index, document);
            notifyDataSetChanged();
        }
    }

    public DocumentInfo getDocumentById(long docId) {
        if (this.documents == null) {
            return null;
        }

        for (DocumentInfo document : this.documents) {
            // Matches on the numeric id and returns the first hit, or null after the loop.
            if (document.id == docId) {
                return document;
            }
        }

        return null;
    }

    public void removeDocument(DocumentInfo document) {
        // Removes the first element equal to the document. A miss is logged and no redraw happens.
        boolean success = this.documents.remove(document);
        if (success) {
            notifyDataSetChanged();
        } else {
            LogUtil.info(logTag, "remove->not found doc object: %s", document);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentViewHolder holder;
        DocumentInfo document = getDocument(position);

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new DocumentViewHolder();

            holder.documentIcon = (ImageView) convertView.findViewById(R.id.summary_document_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.summary_item_title_tv);
            holder.commentsText = (TextView) convertView.findViewById(R.id.summary_item_comments_tv);
            holder.sizeText = (TextView) convertView.findViewById(R.id.summary_item_size_tv);
            holder.fromText = (TextView) convertView.findViewById(R.id.summary_item_from_tv);
            holder.updateTimeText = (TextView) convertView.findViewById(R.id.summary_item_update_time_tv);
            holder.formatText = (TextView) convertView.findViewById(R.id.summary_document_format_tv);
            holder.cloudText = (TextView) convertView.findViewById(R.id.cloud_file);

            // The font is loaded from assets only when a new row is inflated, not on every bind.
            Typeface fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
            holder.formatText.setTypeface(fontFace);

            convertView.setTag(holder);
        } else {
            holder = (DocumentViewHolder) convertView.getTag();
        }

        // Reset to GONE on every bind, so a recycled row does not keep an old format label.
        // setFileTypeIcon receives it together with the title.
        holder.formatText.setVisibility(View.GONE);
        // Code files get a fixed icon. Other files have their icon chosen by AvatarUtil from the
        // title.
        if (document.isCode()) {
            holder.documentIcon.setBackgroundResource(R.drawable.file_type_code);
        } else {
            AvatarUtil.setFileTypeIcon(holder.documentIcon, holder.formatText, document.title);
        }
        // cloud file
        if (document.isCloudFile()) {
            holder.cloudText.setVisibility(View.VISIBLE);
            if (hasYunpanPermit) {
                holder.cloudText.setText(context.getString(R.string.yunpan_title));
            } else {
                // Without cloud-disk permission, the no-permission text is appended to the cloud
                // label.
                holder.cloudText.setText(context.getString(R.string.yunpan_title) + context.getString(R.string.has_no_yunpan_permit));
            }
        } else {
            holder.cloudText.setVisibility(View.GONE);
        }

        // The title is wrapped in the label format string only when the document has a non-empty
        // format.
        String title = TextUtils.isEmpty(document.format) ? document.title : String.format(context.getString(R.string.chatoption_summary_name_label), document.title);
        holder.titleText.setText(title);
        if (!TextUtils.isEmpty(document.uploadUserName)) {
            holder.fromText.setText(document.uploadUserName);
        } else {
            // Without an upload name, the uploader's name is looked up by id through
            // ContacterCache.
            holder.fromText.setText(ContacterCache.getInstance().getNameOrFetch(document.uploadUserId, true));
        }
        if (showComments) {
            holder.commentsText.setVisibility(View.VISIBLE);
            if (document.commentsCount > 0) {
                // Positive counts get the numbered badge background.
                holder.commentsText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comments_num));
                // Counts from 100 up show "99+". Counts from 1 to 99 show the number itself.
                if (document.commentsCount > 99) {
                    holder.commentsText.setText("99+");
                } else {
                    holder.commentsText.setText(String.valueOf(document.commentsCount));
                }
            } else {
                // Zero or negative counts show empty text on the no-comments background.
                holder.commentsText.setText("");
                holder.commentsText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.no_comments_num));
            }
        } else {
            holder.commentsText.setVisibility(View.INVISIBLE);
        }

        // timestamps of up to 10 digits are in seconds
        holder.updateTimeText.setText(TimeUtil.formatDateTime(context, (document.updateTime + "").length() <= 10 ? document.updateTime * 1000L : document.updateTime));
        // Size is formatted for display by StringUtil2.formatFileSize.
        holder.sizeText.setText(StringUtil2.formatFileSize(document.size));
        return convertView;
    }

    class DocumentViewHolder {
        ImageView documentIcon;
        TextView titleText;
        TextView commentsText;
        TextView sizeText;
        TextView fromText;
        TextView updateTimeText;
        TextView formatText;
        TextView cloudText;
    }
}
