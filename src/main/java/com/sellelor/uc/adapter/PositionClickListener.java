/*
 * Click listener bound to a fixed list position that forwards each click to an
 * OnItemSelectedListener; a null listener makes clicks do nothing.
 */
package com.sellelor.uc.adapter;

import android.view.View;

public class PositionClickListener implements View.OnClickListener
{
    private int position;
    private OnItemSelectedListener listener;
    
    public PositionClickListener(int position, OnItemSelectedListener listener)
    {
        this.listener = listener;
        this.position = position;
    }
    
    @Override
    public void onClick(View v)
    {
        if (null != listener)
        {
            listener.onItemSelected(position);
        }
    }
}
