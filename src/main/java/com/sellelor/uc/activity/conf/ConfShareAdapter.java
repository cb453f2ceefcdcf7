/*
 * Backs a list view with contacters, one row each, and shows a check icon on the row whose
 * contacterId equals the selected id. Row 0 is titled as the user's own conferences; each later
 * row uses that contacter's name. Inflated rows are reused, and each keeps its ViewHolder as its
 * tag.
 */
package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.List;

public class ConfShareAdapter extends BaseAdapter {
    private Context context;
    private int layoutRes;
    private List<Contacter> contacters;
    /**
     * Stays 0 until setSelected runs, so a contacter with id 0 shows as checked from the start.
     */
    private int selectedId;
    
    public ConfShareAdapter(Context context, int layoutRes, List<Contacter> contacters) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.contacters = contacters;
    }
    
    /**
     * Redraws only when the selection really changes; position must lie within the list.
     */
    public void setSelected(int position) {
        if (contacters.get(position).contacterId != selectedId) {
            selectedId = contacters.get(position).contacterId;
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return contacters.size();
    }

    @Override
    public Object getItem(int position) {
        return contacters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView();
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        Contacter contacter = contacters.get(position);
        // Position 0 always gets the own-conferences title, whichever contacter sits there.
        String text = (position == 0) ? context.getString(R.string.my_conferences) : String.format(context.getString(R.string.whos_conferences), contacter.name);
        holder.titleView.setText(text);
        if (contacter.contacterId == selectedId) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    private View createView() {
        View convertView = LayoutInflater.from(context).inflate(layoutRes, null);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView)convertView.findViewById(R.id.tv_text);
        holder.checkedIcon = (ImageView)convertView.findViewById(R.id.conf_share_selected_iv);
        convertView.setTag(holder);

        return convertView;
    }
    
    final public class ViewHolder {
        TextView titleView;
        ImageView checkedIcon;
    }

    /**
     * Swaps the list; the selected id is kept, so the check follows the id and not the position.
     */
    public void setData(List<Contacter> contacters) {
        this.contacters = contacters;
        notifyDataSetChanged();
    }
}
