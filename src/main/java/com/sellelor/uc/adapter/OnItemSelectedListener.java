/*
 * Callback that receives the position of a chosen item, as PositionClickListener delivers it.
 */
package com.sellelor.uc.adapter;

public interface OnItemSelectedListener
{
    void onItemSelected(int position);
}
