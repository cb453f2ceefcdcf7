/*
 * Shows a flat list of documents, each row with a file-type icon, title, formatted size and a more
 * button that can be hidden. It extends ArrayAdapter but keeps its own list, and overrides add,
 * addAll, insert, remove, clear, getCount, getItem and getPosition to use that list. Its
 * notifyDataSetChanged override also tells the listener whether more documents may be added under
 * the limit. Each successful change made through the adapter, and setMoreVisible, therefore
 * updates that state. Clicks on a row's more button go to the same listener with the row position.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DocumentListAdapter2 extends ArrayAdapter
{
    private final String tag = DocumentListAdapter2.class.getSimpleName();
    private Context context;
    private List<DocumentInfo> documents;
    private boolean moreVisible = true;
    private DocumentActionListener listener;
    /**
     * Document count at which onMoreStateChanged starts reporting false; 0 means no limit.
     */
    private int limit;

    public DocumentListAdapter2(Context context)
    {
        super(context, 0);
        this.context = context;
        this.documents = new ArrayList<DocumentInfo>(0);
    }

    /**
     * Returns the live backing list; changes made through it skip notifyDataSetChanged and the
     * listener.
     */
    public List<DocumentInfo> getDocuments()
    {
        return this.documents;
    }

    public DocumentInfo getDocument(int index)
    {
        return documents.get(index);
    }
    
    public int indexOfDocument(DocumentInfo document)
    {
        return this.documents.indexOf(document);
    }
    
    public void addDocument(DocumentInfo document)
    {
        if (document != null)
        {
            documents.add(document);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only a negative index is rejected; an index above the size makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void insertDocument(DocumentInfo document, int index)
    {
        if (index >= 0 && document != null)
        {
            documents.add(index, document);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Matches by equals; a miss is logged and causes no refresh.
     */
    public void removeDocument(DocumentInfo document)
    {
        if (documents.remove(document))
        {
            this.notifyDataSetChanged();
        }
        else
        {
            LogUtil.debug(tag, "remove->not found doc object: %s", document);
        }
    }

    public void removeDocumentAt(int index)
    {
        if (index >= 0 && index < documents.size())
        {
            documents.remove(index);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        DocumentViewHolder holder = null;

        // The font is loaded from assets only when a row is first inflated; recycled rows keep it.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.bbs_file_listview_item, null);
            holder = new DocumentViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.summary_document_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.summary_item_title_tv);
            holder.sizeView = (TextView) convertView.findViewById(R.id.summary_item_size_tv);
            holder.formatView = (TextView) convertView.findViewById(R.id.summary_document_format_tv);
            holder.moreView = (ImageView) convertView.findViewById(R.id.iv_more);

            Typeface fts = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
            holder.formatView.setTypeface(fts);

            convertView.setTag(holder);
        }
        else
        {
            holder = (DocumentViewHolder) convertView.getTag();
        }

        // Both views are reset on every bind because rows are recycled; for non-code documents
        // AvatarUtil.setFileTypeIcon also receives the format view.
        holder.moreView.setVisibility(moreVisible ? View.VISIBLE : View.GONE);
        holder.formatView.setVisibility(View.GONE);
        DocumentInfo document = getDocument(position);

        if (document.isCode())
        {
            holder.iconView.setBackgroundResource(R.drawable.file_type_code);
        }
        else
        {
            AvatarUtil.setFileTypeIcon(holder.iconView, holder.formatView, document.title);
        }

        // With a non-empty format the title is passed through a string resource template;
        // otherwise it is shown as is.
        String name = !TextUtils.isEmpty(document.format) ?
                String.format(context.getString(R.string.chatoption_summary_name_label), document.title) : document.title;

        holder.titleView.setText(name);
        holder.sizeView.setText(StringUtil2.formatFileSize(document.size));

        // A new listener is set on every bind, so a recycled row reports its current position.
        holder.moreView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener == null)
                {
                    return;
                }

                listener.onItemMoreClicked(position);
            }
        });

        return convertView;
    }

    public void setListener(DocumentActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sends nothing by itself; takes effect at the next notifyDataSetChanged.
     */
    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    @Override
    public void add(Object object)
    {
        addDocument((DocumentInfo) object);
    }

    @Override
    public void addAll(Collection collection)
    {
        // Appends by inserting at the current count.
        addAllAt(getCount(), collection);
    }

    public void addAllAt(int index, Collection<? extends DocumentInfo> collections)
    {
        if (collections != null && collections.size() > 0)
        {
            documents.addAll(index, collections);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void clear()
    {
        documents.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Example: with limit 5, 4 documents report true and 5 report false; limit 0 always reports
     * true. Nothing is reported before setListener.
     */
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();

        if(this.listener == null)
        {
            return;
        }

        if(limit == 0)
        {
            this.listener.onMoreStateChanged(true);
            return;
        }

        this.listener.onMoreStateChanged(this.documents.size() < limit);
    }

    @Override
    public int getCount()
    {
        return this.documents.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getDocument(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so a row's id shifts whenever a document before it is inserted or
        // removed.
        return position;
    }

    @Override
    public int getPosition(Object object)
    {
        return indexOfDocument((DocumentInfo) object);
    }

    @Override
    public void insert(Object object, int index)
    {
        insertDocument((DocumentInfo) object, index);
    }

    @Override
    public void remove(Object object)
    {
        removeDocument((DocumentInfo) object);
    }

    public void setMoreVisible(boolean visible)
    {
        this.moreVisible = visible;
        // Rebinds the rows and, through the override, also sends the more state again.
        this.notifyDataSetChanged();
    }

    public interface DocumentActionListener
    {
        void onItemMoreClicked(int index);

        void onMoreStateChanged(boolean more);
    }

    public static class DocumentViewHolder
    {
        ImageView iconView;
        TextView titleView;
        TextView sizeView;
        TextView formatView;
        ImageView moreView;
    }
}
