/*
 * Shows a full-screen popup that collects a short text, a handwritten signature, or a text
 * followed by a signature, and reports the outcome through Callback. The constructor flags choose
 * the steps. mode is 1 while the text step is shown and 2 while the signature pad is shown. The
 * done and cancel branches of onClick move between the steps by swapping view visibility, button
 * labels and the content height. A TextWatcher keeps textLength, a weighted count capped at 128,
 * and greys or enables the done button when text is required. Finishing the signature step saves
 * the drawing to a temporary JPEG, starts an upload and closes the popup; the upload result later
 * picks the Callback method.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileTransferHelper;

import java.io.UnsupportedEncodingException;

public class EditPopupWindow implements View.OnClickListener
{
    private Context context;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private EditText editText;
    private TextView countText;
    /**
     * Weighted length set by the watcher; it is shown as n/128 and gates the done button when text
     * is required.
     */
    private int textLength;
    private View editPanel;
    private TextView doneButton;
    private TextView cancelButton;
    private View anchorView;
    private int gravity;
    private View signView;
    private WordpadView signatureView;
    private View clearView;
    private View contentView;

    /**
     * When true, done in the text step does nothing until textLength is non-zero.
     */
    private boolean required = false;  //是否必选
    /**
     * Adds a signature step; together with textMode it decides whether done in the text step
     * finishes the flow or moves on to the pad.
     */
    private boolean signatureMode = false;
    private boolean textMode = false;
    
    private Callback callback;

    /**
     * Starts at 1; buildPopup or the done branch raise it to 2, and restoreTextMode lowers it
     * back.
     */
    int mode = 1;  //1=text, 2=signature

    private static final String TAG = "EditPopupWindow";
    
	
	private TextWatcher textWatcher = new TextWatcher()
    {
        private int selectionStart;
        private int selectionEnd;
        private String text;
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Keeps the latest text so afterTextChanged can count it.
            text = s.toString();
        }

        public void afterTextChanged(Editable s)
        {
            // countChars weighs each character whose UTF-8 form takes three bytes as 2 and others
            // as 1, then the sum is halved: "中文" weighs 4 and counts as 2, "abc" weighs 3 and
            // counts as 1, and a single weight-1 character stays 1 instead of dropping to 0.
            textLength = countChars(text);
            if (textLength > 1)
            {
                textLength = textLength / 2;
            }

            // Any text re-enables done; when the text is empty and not required the color is left
            // as it is.
            if (textLength > 0)
            {
                doneButton.setTextColor(context.getResources().getColor(R.color.common_text_color));
            }
            else if (textLength == 0 && required)
            {
                doneButton.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
            }

            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // Past 128 the character before the cursor, plus any selection, is removed and the
            // text set back, which runs this watcher again on the shorter text; the cursor then
            // moves to the end.
            if (selectionStart > 0 && selectionEnd > 0 && textLength > 128)
            {
                Toast.makeText(context, context.getString(R.string.suggestion_edit_over_count), Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                editText.setText(s);
                editText.setSelection(editText.getText().length());
            }

            countText.setText(textLength + "/" + 128);
        }
    };
    
    /**
     * Builds all views at once; the popup stays hidden until setVisible(true).
     */
    public EditPopupWindow(Context context, View anchor, int gravity, boolean text, boolean required, boolean signature, Callback callback)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.anchorView = anchor;
        this.gravity = gravity;
        this.required = required;
        this.callback = callback;
        this.signatureMode = signature;
        this.textMode = text;
        
        init();
    }

    private void init()
    {
        buildPopup();
    }

    private void buildPopup()
    {
        View content = inflater.inflate(R.layout.edit_text_layout, null);
        content.setDrawingCacheEnabled(false); // Force the new popup to always
                                               // be fresh.

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the EditText inside can take the soft keyboard.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets PopupWindow dismiss on outside touches and the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
            }
        });
        
        // ADJUST_RESIZE shrinks the popup above the soft keyboard so the buttons stay reachable.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editPanel = content.findViewById(R.id.editPanel);
        editPanel.setOnClickListener(this);   
        
        editText = (EditText) content.findViewById(R.id.editValue);
        editText.addTextChangedListener(textWatcher);
        countText = (TextView) content.findViewById(R.id.editCount);
        
        cancelButton = (TextView)content.findViewById(R.id.editCancel);
        cancelButton.setOnClickListener(this);
        
        doneButton = (TextView)content.findViewById(R.id.editDone);
        doneButton.setOnClickListener(this);
        
        signView = content.findViewById(R.id.signView);
        signView.setVisibility(View.GONE);
        
        signatureView = (WordpadView)content.findViewById(R.id.signature_view);
        // In the signature step each finished stroke recolors done: grey while isFinished()
        // returns true, which is also when done does nothing, and normal otherwise.
        signatureView.setListener(new WordpadView.OnStrokeListener()
        {	
			public void onStrokeFinished()
			{
				if(mode == 2)
				{
					if(signatureView.isFinished())
					{
						doneButton.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
					}
					else
					{
						doneButton.setTextColor(context.getResources().getColor(R.color.common_text_color));
					}
				}
			}
		});
        
        clearView = content.findViewById(R.id.clearView);
        clearView.setOnClickListener(this);
        
        contentView = content.findViewById(R.id.content);
        
        // A required text starts empty, so done starts grey.
        if(textMode && required)
        {
        	doneButton.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
        }
        
        // When a signature step follows, the done label in the text step reads next.
        if(!signatureMode)
        {
        	doneButton.setText(context.getText(R.string.common_complete_btn_title));
        }
        else
        {
        	doneButton.setText(context.getText(R.string.common_next_btn_title));
        }
        
        // Without a text step the popup opens straight on the signature pad in mode 2, 540dp tall,
        // with done reading complete.
        if(!textMode)
        {
        	if(signatureMode)
        	{
        		signView.setVisibility(View.VISIBLE);
        		editText.setVisibility(View.GONE);
        		
        		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentView.getLayoutParams();
        		params.height = DensityUtil.dpToPx(540);
        		contentView.setLayoutParams(params);
        		
        		doneButton.setText(context.getText(R.string.common_complete_btn_title));
        		cancelButton.setText(context.getText(R.string.common_cancel_btn_title));
        		
        		countText.setText(context.getText(R.string.common_signature_note_msg));
        		
        		mode++;
        	}
        }
		else
		{
			// The text step starts with the counter at 0/128.
			countText.setText(textLength + "/" + 128);
		}
    }

    /**
     * Returns from the signature step to the text step: shows the editor at 230dp, relabels done
     * as next, restores its color, sets mode back to 1 and clears the pad so a later signature
     * starts empty.
     */
    private void restoreTextMode()
    {
    	signView.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		params.height = DensityUtil.dpToPx(230);
		contentView.setLayoutParams(params);
		
		doneButton.setText(context.getText(R.string.common_next_btn_title));
		cancelButton.setText(context.getText(R.string.common_cancel_btn_title));
		
		countText.setText(textLength + "/" + 128);
		
		doneButton.setTextColor(context.getResources().getColor(R.color.common_text_color));
		
		mode--;
		
		signatureView.clear();
    }
    
	@Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
           case R.id.clearView:
          	{     
                  signatureView.clear();
                  break;
          	}
           
            case R.id.editDone:
            {
            	if(mode == 1)
            	{
            		// A required text blocks done until textLength is non-zero.
            		if(!required || textLength != 0)
                	{
                		if(signatureMode)
                		{
                			((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    		
                    		// The keyboard is hidden first so it does not cover the pad; done
                    		// starts grey until a stroke recolors it, and cancel now reads last
                    		// and leads back to the text.
                    		doneButton.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
                    		
                    		signView.setVisibility(View.VISIBLE);
                    		editText.setVisibility(View.GONE);
                    		
                    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)contentView.getLayoutParams();
                    		params.height = DensityUtil.dpToPx(540);
                    		contentView.setLayoutParams(params);
                    		
                    		doneButton.setText(context.getText(R.string.common_complete_btn_title));
                    		cancelButton.setText(context.getText(R.string.common_last_btn_title));
                    		
                    		countText.setText(context.getText(R.string.common_signature_note_msg));
                    		
                    		mode++;
                		}
                		else
                		{
                			if(callback != null)
                    		{
                    			// The text-only flow ends here with the raw editor text.
                    			callback.onTextConfirm(editText.getText().toString());
                    		}
                			
                			popupWindow.dismiss();
                		}
                	}
            	}
            	else if(mode == 2)
            	{
            		// Done does nothing while isFinished() returns true.
            		if(!signatureView.isFinished())
            		{
		        		final String tmpSignFilepath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";
		        		
		        		signatureView.saveToFile(tmpSignFilepath);
		        		
		        		// The upload reports through a callback, so the popup is dismissed before
		        		// the result arrives; the text from the editor travels with the upload.
		        		saveSignature(tmpSignFilepath, editText.getText().toString());
		        		
		        		popupWindow.dismiss();
            		}
            	}

                break;
            }
            case R.id.editCancel:
            {
            	// Cancel in the text step ends the flow with onCancel.
            	if(mode == 1)
            	{
            		if(callback != null)
            		{
            			callback.onCancel();
            		}
            		
            		popupWindow.dismiss();
            	}
            	else if(mode == 2)
            	{
            		// When a text step came before, cancel goes back instead of closing: at once
            		// when isFinished() is true, otherwise after the user confirms in a dialog
            		// whose no button does nothing.
            		if(textMode)
            		{
            			if(signatureView.isFinished())
            			{
                    		restoreTextMode();
                    	}
                    	else
                    	{
                    		DialogHelper.showCustomAlertMessageWithColors("", context.getString(R.string.common_signature_cancel_note_msg), context.getString(R.string.common_yes_btn_title), context.getString(R.string.common_no_btn_title),R.color.dialog_complete_btn_blue_color,R.color.dialog_cancel_btn_color, context,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            restoreTextMode();
                                        }
                                    }, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            
                                        }
                                    }, false);
                    	}
            		}
            		else
            		{
            			// A signature-only popup has nothing to go back to, so cancel ends the
            			// flow.
            			if(callback != null)
                		{
                			callback.onCancel();
                		}
                		
                		popupWindow.dismiss();
            		}
            	}
            	
            	break;
            }
            default:
            {
                break;
            }
        }
    }
    
    /**
     * true shows the popup at the origin of the anchor's window when it is not already showing;
     * false dismisses it.
     */
    public void setVisible(boolean isVisible)
    {
        if (isVisible)
        {
            if (popupWindow == null || !popupWindow.isShowing())
            {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
                return;
            }
        }
        popupWindow.dismiss();
    }
    
	/**
	 * Counts each character whose UTF-8 form is three bytes, as most CJK characters are, as 2 and
	 * any other as 1: "a中" gives 1 + 2 = 3, and null or empty gives 0.
	 */
	private int countChars(String line) 
	{   
	  if (TextUtils.isEmpty(line)) 
	  {   
	     return 0;   
    }   
    
    int len = line.length();   
    int count = 0;   
    for (int i = 0; i < len; i++) 
    {   
    	
        String str = line.substring(i, i + 1);   
        try 
        {       
           if(str.getBytes("utf-8").length == 3) 
           {  
             count = count + 2;   
           } 
           else
           {   
             count = count + 1;   
           }   
        }
        catch (UnsupportedEncodingException e) 
        {   
           e.printStackTrace();   
        }   
      } 
    
       return count;   
    }
	
	/**
	 * Maps the upload result codes: 0 delivers the text with the uploaded file path, 1 reports the
	 * signature cleared and 2 reports a cancel; any other code calls nothing.
	 */
	private void saveSignature(String path, final String text)
	{
		FileTransferHelper.getInstance().uploadWithCallback(path, context, new FileTransferHelper.ResultCallback()
        {
            public void onResult(int result, String filePath)
            {
				if (result == 0)
				{
		       		callback.onSignatureConfirm(text, filePath);
				}
				else if(result == 1)
				{
					callback.onSignatureCleared();
				}
				else if(result == 2)
				{
					callback.onCancel();
				}
			}
		});
	}
	
    /**
     * Receives the outcome: onTextConfirm from the text-only flow, the other three from the upload
     * result, and onCancel also from the cancel button.
     */
    public interface Callback
    {
        public void onTextConfirm(String text);
        public void onSignatureConfirm(String text, String filePath);
        public void onSignatureCleared();
        public void onCancel();
    }
}
