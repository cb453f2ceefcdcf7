/*
 * Builds a themed dialog from a custom layout with an optional title, a message, some item buttons
 * and one positive button, all created in code. Builder collects text, colors and listeners
 * through chained setters. create() inflates the layout and places the buttons in a row when there
 * is exactly one item and in a column otherwise. It adds the item buttons in order and the
 * positive button last. Every button calls its listener, if set, with the dialog and a which code,
 * then dismisses the dialog. dpToPx turns the 44dp button height and the 250dp minimum width into
 * pixels.
 */
package com.sellelor.uc.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

/**
 * A plain Dialog with a theme; its content is assembled by Builder.create().
 */
public class CustomDialog2 extends Dialog {
	public CustomDialog2(Context context, int theme) {
		super(context, theme);
	}
	
    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String buttonText;
        /**
         * Color resource id for the positive button text; 0, the default, makes create() use
         * action_bar_bg instead.
         */
        private int buttonColor;
        /**
         * Passed to Dialog.setCancelable in create(); false unless set.
         */
        private boolean cancelable;
        private OnClickListener positiveListener;
        /**
         * Labels for the extra buttons; itemListeners and itemColors are read at the same index,
         * so when given they need an entry for each label.
         */
        private String[] items;
        private OnClickListener[] itemListeners;
        private int[] itemColors;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        /**
         * Replaces items and listeners but keeps any itemColors set earlier.
         */
        public Builder setItems(String[] items, OnClickListener[] listeners)
        {
            this.items = items;
            this.itemListeners = listeners;
            return this;
        }

        public Builder setItemsWithColors(String[] items, int[] colors, OnClickListener[] listeners)
        {
            this.items = items;
            this.itemColors = colors;
            this.itemListeners = listeners;
            return this;
        }
        
        /**
         * Resolves the label from a string resource at this call and leaves buttonColor unchanged.
         */
        public Builder setPositiveButton(int textResId, OnClickListener listener)
        {
            this.buttonText = (String)context.getText(textResId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setButton(String text, int colorId, OnClickListener listener)   
        {         
            this.buttonText = text;  
            this.buttonColor = colorId;
            this.positiveListener = listener;
            return this;   
        }   
        
        public Builder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog and new views from the current builder state, but the
         * click handlers read positiveListener and itemListeners from the builder at click time.
         */
        public CustomDialog2 create()
        {
            final LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog2 dialog = new CustomDialog2(context,R.style.dialogViewStyle);
            dialog.setCancelable(cancelable);
            
            View layout = inflater.inflate(R.layout.custom_dialog, null);        
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            TextView titleTv = (TextView)layout.findViewById(R.id.title_tv);
            TextView messageTv = (TextView)layout.findViewById(R.id.message_tv);
            // An empty or null title hides the title view so it takes no space; an empty message
            // leaves the message view as the layout defines it.
            if (!TextUtils.isEmpty(title))
            {
                titleTv.setText(title);
            }
            else
            {
            	titleTv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(message))
            {
                messageTv.setText(message);
            }
            
            final Button positiveButton = new Button(context);
            // 44dp tall with weight 1; replaced below when the buttons are placed in a row.
            LinearLayout.LayoutParams btnLayoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 44),1f);
            positiveButton.setLayoutParams(btnLayoutParams);
            positiveButton.setTextSize(17);
                        
            LinearLayout buttonLayout = (LinearLayout)layout.findViewById(R.id.buttonLayout);

            // A single item sits beside the positive button, so the positive button takes the
            // right-hand background; with no items or several items the buttons stack and it takes
            // the bottom background.
            if (items == null || items.length == 0)
            {
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                positiveButton.setBackgroundResource(R.drawable.alert_bottom_button);
            } 
            else if (items != null && items.length == 1)
            {
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                positiveButton.setBackgroundResource(R.drawable.alert_right_button);
            }
            else
            {
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                positiveButton.setBackgroundResource(R.drawable.alert_bottom_button);
            }

            // In a row both buttons fill the row height and share its width through the equal
            // weight of 1.
            if (buttonLayout.getOrientation() == LinearLayout.HORIZONTAL)
            {
                positiveButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }

            positiveButton.setText(buttonText);
            // getLineCount only has a meaningful value after the button is laid out, so the check
            // is posted to run later; a label that wraps is shrunk from 17 to 14 and loses its
            // padding.
            positiveButton.post(new Runnable(){  
                  @Override  
                  public void run()  
                  {                   
                     if(positiveButton.getLineCount() > 1)
                     {
                         positiveButton.setTextSize(14);
                         positiveButton.setPadding(0, 0, 0, 0);
                     }
                }
        });
            
            // Any positive value is taken as a color resource id; getColor throws
            // Resources.NotFoundException if it is not one.
            if(buttonColor > 0)     
            {     
                positiveButton.setTextColor(context.getResources().getColor(buttonColor));    
            }   
            else
            {
                positiveButton.setTextColor(context.getResources().getColor(R.color.action_bar_bg));           
            }   

            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed after the listener runs, whether or not a listener
                    // was set.
                    if (positiveListener != null)
                    {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });

            // Null items count as zero, so then only the positive button is added.
            int itemCount = (items == null ? 0 : items.length);
            
            if (items != null && items.length > 0)
            {
                for (int i = 0; i < itemCount; i++)
                {
                    final int itemIndex = i;
                    // The last item reports BUTTON_NEGATIVE (-2) and earlier ones report i -
                    // itemCount - 1, so three items give -4, -3 and -2 in order, and none of them
                    // equals BUTTON_POSITIVE (-1), which the positive button sends.
                    final int which = (i == itemCount - 1) ? DialogInterface.BUTTON_NEGATIVE : (i - (itemCount - 2) - 3);

                    final Button itemButton = new Button(context);
                    if (buttonLayout.getOrientation() == LinearLayout.HORIZONTAL)
                    {
                        itemButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                    }
                    else
                    {
                        btnLayoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 44),1f);
                        itemButton.setLayoutParams(btnLayoutParams);
                    }

                    itemButton.setText(items[i]);
                    // A non-empty itemColors is indexed by i, so it must be at least as long as
                    // items or this throws ArrayIndexOutOfBoundsException.
                    if(itemColors != null && itemColors.length > 0)
                    {
                        itemButton.setTextColor(context.getResources().getColor(itemColors[i]));
                    }
                    else
                    {
                        itemButton.setTextColor(context.getResources().getColor(R.color.action_bar_bg));
                    }
                    itemButton.setTextSize(17);

                    // A lone item sits to the left of the positive button and takes the left
                    // background; with several stacked items every item takes the middle
                    // background.
                    if(1 == itemCount)
                    {
                        itemButton.setBackgroundResource(R.drawable.alert_left_button);
                    }
                    else
                    {
                        if(i < items.length - 1)
                        {
                            itemButton.setBackgroundResource(R.drawable.alert_middle_button);
                        }
                        else
                        {
                            itemButton.setBackgroundResource(R.drawable.alert_middle_button);
                        }
                    }

                    itemButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // itemListeners may be null or hold null entries, but when it is
                            // non-null it needs an entry at this index.
                            if (itemListeners != null && itemListeners[itemIndex] != null)
                            {
                                itemListeners[itemIndex].onClick(dialog, which);
                            }
                            dialog.dismiss();
                        }
                    });

                    buttonLayout.addView(itemButton);
                }
            }

            // Added last, so the positive button ends up rightmost in a row or at the bottom of a
            // column.
            buttonLayout.addView(positiveButton);
            layout.setMinimumWidth(dpToPx(context, 250));
            dialog.setContentView(layout); 

            return dialog;
        }
    }
    
    /**
     * Rounds to the nearest pixel: 44dp at density 1.33 gives 58.52 + 0.5 = 59.02, which truncates
     * to 59.
     */
    private static int dpToPx(Context ctx, float dp)
    {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
