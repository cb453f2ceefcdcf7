/*
 * Shows a bottom-anchored popup of conference action buttons whose labels and actions depend on
 * who is viewing and on a participant's type, state and speaker flag. init inflates one layout
 * once and keeps its child buttons in mButtons as a pool. Each show method asks getButtons for the
 * first N of them, where slot N-1 is always restyled as Cancel, then fills the remaining slots
 * with a label and a ButtonTag and anchors the popup at the bottom of the conference activity. The
 * participant menus also hide slots left with an empty label. A click hands the tag to the
 * registered listener unless it is Cancel, then dismisses; one shared instance is kept through
 * getInstance until exit clears it.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.conf.TangConference;

/**
 * a kind of window that pop view  
 */
public class ConferenceRoomPopView extends PopupWindow implements View.OnTouchListener,
                                                                  View.OnClickListener
{
    public static final  String TAG                                    = "ConferenceRoomPopView";
    
    /**
     * Action tokens stored in ButtonTag.token; onClick treats only BUTTON_TOKEN_CANCEL specially
     * and passes every other token to the listener unchanged.
     */
    public static final byte    BUTTON_TOKEN_CANCEL                    = 0x01;
    public static final byte    BUTTON_TOKEN_MUTE_ALL                  = 0x02;
    public static final byte    BUTTON_TOKEN_UNMUTE_ALL                = 0x03;
    public static final byte    BUTTON_TOKEN_STEP_OUT                  = 0x04;
    public static final byte    BUTTON_TOKEN_STOP                      = 0x05;
    public static final byte    BUTTON_TOKEN_SETUP_SPEAKER             = 0x06;
    public static final byte    BUTTON_TOKEN_OUTBOUND_CALL             = 0x07;
    public static final byte    BUTTON_TOKEN_TO_DILAPAD                = 0x08;
    public static final byte    BUTTON_TOKEN_KICK_USER                 = 0x09;
    public static final byte    BUTTON_TOKEN_OUTBOUND_RECALL           = 0x70;
    public static final byte    BUTTON_TOKRN_INVITE_FROM_DIALPAD       = 0x30;                                                          //invite participant from dial pad 
    public static final byte    BUTTON_TOKEN_INVITE_FROM_CONTACTER     = 0x20;                                                          //invite participant from contacter
    public static final byte    BUTTON_TOKEN_TACKBACK_SPEAKER          = 0x10;                                                          //take back host
    
    /**
     * One shared tag that getButtons places on whichever slot it makes last; onClick recognises it
     * by its token and only dismisses.
     */
    public static final ButtonTag CANCEL_BUTTON_TAG                           = new ButtonTag(BUTTON_TOKEN_CANCEL, null);
    
    /**
     * button click listener 
     */
    private OnPopButtonClickListener onPopButtonClickListener;

    /**
     * a context for this pop view  
     */
    private Context                     mContext;
    
    /**
     * a view  that contain many buttons
     */
    private ViewGroup                   mContentButtons;
    
    /**
     * all type of buttons
     */
    private Button[]                    mButtons;
    
    /**
     * Shared instance; it keeps the Context it was built with until exit sets this back to null.
     */
    private static ConferenceRoomPopView mInstance;
    
    /**
     * The context is used only when no instance exists yet; later calls return the existing popup
     * with its original context, even if a different context is passed.
     */
    public static synchronized ConferenceRoomPopView getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new ConferenceRoomPopView(
                    context);
        }
        
        return  mInstance;
    }
    
    /**
     * init by application
     */
    public ConferenceRoomPopView()
    {
        mContext =MyApplication.getInstance();
        init();
    }

    private void init()
    {

        // Full width and content height so the button column spans the bottom of the screen;
        // focusable lets the popup take focus, and outside touch together with the background set
        // below lets a touch outside the window dismiss it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable cd = new ColorDrawable(0x0b000000);
        setBackgroundDrawable(cd);
        setOutsideTouchable(true);
        // The direct children of this layout are the pool every menu draws from; inflating without
        // a parent means the root's own layout params are not applied, so the popup's width and
        // height above decide the size.
        mContentButtons = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.conf_meeting_room_pop, null);

        int childButtonCount = mContentButtons.getChildCount();
        
        mButtons = new Button[childButtonCount];

        // Each child is cast to Button; a child that is not a Button is logged and its slot stays
        // null, so the layout is expected to hold only buttons, in display order.
        for (int i = 0;i < childButtonCount;i++)
        {
            try
            {

                mButtons[i] = ((Button)mContentButtons.getChildAt(i));

            }
            catch (Exception e)
            {
                LogUtil.e("TangTag", " error get childat ", e);
            }
        }

        // The listener sits on the container, so onTouch sees touches that no child button
        // consumes.
        mContentButtons.setOnTouchListener(this);

        setContentView(mContentButtons);
    }

    /**
     * The context must be an Activity, because showPopAtButtom casts it to Activity to find the
     * anchor view.
     */
    public ConferenceRoomPopView(Context context)
    {

        mContext = context;
        init();
    }
    
    /**
     * show the part option pop , that only host can see 
     * @param part
     */
    public void showConfPartOptionPopForHost(MeetingConfPart part)
    {


       // Stays null when no branch below matches; then a warning is logged and nothing is shown.
       // Each branch asks getButtons for one more slot than it fills, since that slot becomes
       // Cancel; for example getButtons(5) gives actions in slots 0 to 3 and Cancel in slot 4.
       Button[] buttons = null;  

       LogUtil.i("TangTag", "开始根据参会人分析出应生成的按钮 :  " + part.toString());

      // The viewer's own type-1 entry: the call-out numbers are the viewer's phone with country
      // code and the work number from the participant. The state and speaker tests within are
      // mutually exclusive, so at most one menu is built.
      if (part.getType() == 1 && part.getINT_UserID() == MyApplication.getInstance().getAppUserId())
      {
          String mobileString = TangConference.getInstance().getCurrentUserPhoneNumberhasCountryCode();
          String phonenumberString = mobileString;
          
          String workPhoneString = part.getWorkNumber();

        // In state 48 or 64 without the speaker role, only Set speaker is offered, plus Cancel.
        if ((part.getState() == 48 || part.getState() == 64) && !part.isSpeaker())
        {
            buttons = getButtons(2);
            buttons[0].setText(mContext.getString(R.string.conf_room_set_speaker));
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_SETUP_SPEAKER, part));
        }
        // In state 16 the menu offers both numbers and a new number via the dial pad; Set speaker
        // is added only when not speaker, which is why the next block asks for one slot fewer.
        if (part.getState() == 16 && !part.isSpeaker())
        {

            buttons = getButtons(5);
            buttons[0].setText(phonenumberString);
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, phonenumberString));
            buttons[1].setText(workPhoneString);
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, workPhoneString));
            buttons[2].setText(mContext.getString(R.string.conf_room_call_new_number));
            buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));
            buttons[3].setText(mContext.getString(R.string.conf_room_set_speaker));
            buttons[3].setTag(new ButtonTag(BUTTON_TOKEN_SETUP_SPEAKER, part));

        }

        if (part.getState() == 16 && part.isSpeaker())
        {

            buttons = getButtons(4);
            buttons[0].setText(phonenumberString);
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, phonenumberString));
            buttons[1].setText(workPhoneString);
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, workPhoneString));
            buttons[2].setText(mContext.getString(R.string.conf_room_call_new_number));
            buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));

        }
      
        
      }
      else if (part.getType() == 1 && part.getINT_UserID() != MyApplication.getInstance().getAppUserId())
      {
          if ((part.getState() == 48 || part.getState() == 64) && !part.isSpeaker())
        {
            buttons = getButtons(3);
            buttons[0].setText(mContext.getString(R.string.conf_room_set_speaker));
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_SETUP_SPEAKER, part));
            buttons[1].setText(mContext.getString(R.string.conf_room_kick_meeting));
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_KICK_USER, part));

        }
        if ((part.getState() == 48 || part.getState() == 64) && part.isSpeaker())
        {

            buttons = getButtons(2);
            buttons[0].setText(mContext.getString(R.string.conf_room_kick_meeting));
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_KICK_USER, part));

        }

        if (part.getState() == 16 && !part.isSpeaker())
        {

            buttons = getButtons(6);
            buttons[0].setText(part.getMobileNumber());
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getMobileNumber()));
            buttons[1].setText(part.getWorkNumber());
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getWorkNumber()));
            LogUtil.i(ConferenceRoomPopView.TAG, "host click part phonenum worknum nospeaker=get==>"+part.getMobileNumber()+":"+part.getWorkNumber());
            buttons[2].setText(mContext.getString(R.string.conf_room_call_new_number));
            buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));
            buttons[3].setText(mContext.getString(R.string.conf_room_set_speaker));
            buttons[3].setTag(new ButtonTag(BUTTON_TOKEN_SETUP_SPEAKER, part));
            buttons[4].setText(mContext.getString(R.string.conf_room_kick_meeting));
            buttons[4].setTag(new ButtonTag(BUTTON_TOKEN_KICK_USER, part));
        }

        if (part.getState() == 16 && part.isSpeaker())
        {

            buttons = getButtons(5);
            buttons[0].setText(part.getMobileNumber());
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getMobileNumber()));
            buttons[1].setText(part.getWorkNumber());
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getWorkNumber()));
            LogUtil.i(ConferenceRoomPopView.TAG, "host click part phonenum worknum==get=>"+part.getMobileNumber()+":"+part.getWorkNumber());
            buttons[2].setText(mContext.getString(R.string.conf_room_call_new_number));
            buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));
            buttons[3].setText(mContext.getString(R.string.conf_room_kick_meeting));
            buttons[3].setTag(new ButtonTag(BUTTON_TOKEN_KICK_USER, part));
        }

        // State 32 matches whatever the speaker flag is and offers call-out, new number and Kick,
        // without Set speaker.
        if (part.getState() == 32)
        {
            buttons = getButtons(5);
            buttons[0].setText(part.getMobileNumber());
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getMobileNumber()));
            buttons[1].setText(part.getWorkNumber());
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getWorkNumber()));
            buttons[2].setText(mContext.getString(R.string.conf_room_call_new_number));
            buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));
            buttons[3].setText(mContext.getString(R.string.conf_room_kick_meeting));
            buttons[3].setTag(new ButtonTag(BUTTON_TOKEN_KICK_USER, part));
        }


       }
      else if (part.getType() == 3 && !part.isTempPhoneUser())
      {
         // Type-3 participants that are not temporary phone users: state 0 offers only Kick, and
         // state 32 offers Recall, new number and Kick. Other states, and temporary phone users,
         // build nothing.
         if (part.getState() == 0)
        {
            buttons = getButtons(2);
            buttons[0].setText(mContext.getString(R.string.conf_room_kick_meeting));
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_KICK_USER, part));
            
        }
        else if (part.getState() == 32)
        {
            // The recall action carries the display name as its data, not a phone number.
            String tag = part.getDisplayName();
            buttons = getButtons(4);
            buttons[0].setText(mContext.getString(R.string.conf_room_recall));
            buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_RECALL, tag));
            buttons[1].setText(mContext.getString(R.string.conf_room_call_new_number));
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));
            buttons[2].setText(mContext.getString(R.string.conf_room_kick_meeting));
            buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_KICK_USER, part));

        }
 
      }
        
         // Slots whose label ended up empty, such as a participant with no work number, are hidden
         // after getButtons made them visible, so the menu shrinks instead of showing blank rows.
         if (null != buttons)
         {

             for (Button button : buttons)
             {

                 if (TextUtils.isEmpty(button.getText()))
                 {
                     button.setVisibility(View.GONE);
                 }

             }

            showPopAtButtom();
         }
        else
        {
            LogUtil.w("TangTag", "no create button ");
            
        }
    }

    /**
     * show the call options of the current user while the user is being called out
     * @param part
     */
    public void showConfPartOptionPopForPart(MeetingConfPart part)
    {

        Button[] buttons = null;
        // Only the viewer's own type-1 entry in state 16 yields a menu (own phone, work number,
        // new number); any other input shows nothing.
        String mobileString = TangConference.getInstance().getCurrentUserPhoneNumberhasCountryCode();
        String phonenumberString = mobileString;

        if (part.getType() == 1 && part.getINT_UserID() == MyApplication.getInstance().getAppUserId())
        {

            if (part.getState() == 16)
            {
                buttons = getButtons(4);
                buttons[0].setText(phonenumberString);
                buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, phonenumberString));
                buttons[1].setText(part.getWorkNumber());
                buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getWorkNumber()));
                buttons[2].setText(mContext.getString(R.string.conf_room_call_new_number));
                buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));
            }
        }

        if (null != buttons)
        {
            for (Button button : buttons)
            {
                if (TextUtils.isEmpty(button.getText()))
                {
                    button.setVisibility(View.GONE);
                }
            }
           
            showPopAtButtom();
        }
    }
    
    public void showConfPartOptionPopForSpeakerPart(MeetingConfPart part)
    {

        Button[] buttons = null;
        String mobileString = TangConference.getInstance().getCurrentUserPhoneNumberhasCountryCode();
        String phonenumberString = mobileString;

        // For a viewer holding the speaker role: another user who is not speaker, in state 16, 48
        // or 64, can be given the speaker role, and the viewer's own entry in state 16 while
        // speaker gets call-out options. The user-id tests keep the two cases apart.
        if (part.getType() == 1)
        {
            if (part.getINT_UserID() != MyApplication.getInstance().getAppUserId() && (part.getState() == 16 || 
                                                part.getState() == 48 || part.getState() == 64 ) && !part.isSpeaker())
            {
                buttons = getButtons(2);
                buttons[0].setText(mContext.getString(R.string.conf_room_set_speaker));
                buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_SETUP_SPEAKER, part));
           }
            if (part.getINT_UserID() == MyApplication.getInstance().getAppUserId() && part.isSpeaker() &&
                    part.getState() == 16 )
            {
                buttons = getButtons(4);
                buttons[0].setText(phonenumberString);
                buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, phonenumberString));
                buttons[1].setText(part.getWorkNumber());
                buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_OUTBOUND_CALL, part.getWorkNumber()));
                buttons[2].setText(mContext.getString(R.string.conf_room_call_new_number));
                buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_TO_DILAPAD, null));
           }
        }


        if (null != buttons)
        {
            for (Button button : buttons)
            {
                if (TextUtils.isEmpty(button.getText()))
                {
                    button.setVisibility(View.GONE);
                }
            }

            showPopAtButtom();
        }
    }
    
    public void showInviteConfPart()
    {
        Button[] buttons = null;

        // Two invite actions, from contacts and from the dial pad, with Cancel in slot 2.
        buttons = getButtons(3);

        buttons[0].setText(mContext.getString(R.string.conf_room_select_contract));
        buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_INVITE_FROM_CONTACTER, null));
        buttons[1].setText(mContext.getString(R.string.conf_room_call_new_number));
        buttons[1].setTag(new ButtonTag(BUTTON_TOKRN_INVITE_FROM_DIALPAD, null));
        
      
        showPopAtButtom();
    }
    
    /**
     * show the options for conference that only be invoked by host  
     */
    public void showConfOptionPopForHost()
    {
        Button[] buttons = null;

            // Slot 0 toggles: it offers unmute-all while TangConference reports everyone muted and
            // mute-all otherwise, so the label follows the current state each time the popup
            // opens. Slot 3 is Cancel; every label comes from resources, so no empty-label pass is
            // needed.
            buttons = getButtons(4);

            if (TangConference.getInstance().isMuteAll())
            {
                buttons[0].setText(R.string.tang_conf_unmute_all_btn_title);
                buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_UNMUTE_ALL, null));
            }
            else
            {
                buttons[0].setText(R.string.tang_conf_mute_all_btn_title);
                buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_MUTE_ALL, null));
            }

            buttons[1].setText(R.string.tang_conf_step_out_btn_title);
            buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_STEP_OUT, null));
            buttons[2].setText(R.string.tang_conf_end_conf_btn_title);
            buttons[2].setTag(new ButtonTag(BUTTON_TOKEN_STOP, null));
          
        showPopAtButtom();
    }

    /**
     * show the options for conference that can be invoked by any part as long as they attend the meeting  
     */
    public void showConfOptionPopForPart()
    {
        Button[] buttons = null;

        // One step-out action plus Cancel; the label resource differs from the host menu, but the
        // token is the same BUTTON_TOKEN_STEP_OUT.
        buttons = getButtons(2);

        buttons[0].setText(R.string.tang_conf_quick_conf_btn_title);
        buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_STEP_OUT, null));

       
        showPopAtButtom();
    }
    
    public void showConfOptionPopForSpeakerPart()
    {
        Button[] buttons = null;

        // Step-out and end-conference, with the same tokens as the host menu, plus Cancel in slot
        // 2.
        buttons = getButtons(3);


        buttons[0].setText(R.string.tang_conf_quick_conf_btn_title);
        buttons[0].setTag(new ButtonTag(BUTTON_TOKEN_STEP_OUT, null));
        buttons[1].setText(R.string.tang_conf_end_conf_btn_title);
        buttons[1].setTag(new ButtonTag(BUTTON_TOKEN_STOP, null));


        showPopAtButtom();
    }


    /**
     * dismiss when a touch is released above the buttons
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The content's top offset in its parent is compared with the touch's y measured from the
        // content's own top edge; dismissal happens only on ACTION_UP when y is smaller. Returning
        // false leaves the event to normal handling.
        int h = mContentButtons.getTop();
        int y = (int)event.getY();
        if (MotionEvent.ACTION_UP == event.getAction())
        {
            if (h > y)
            {
                dismiss();
            }
        }
        return false;
    }

   
   /**
    * Returns the first count pooled buttons, made visible, and hides every button past count.
    * Normal background and white text are applied again on each call because an earlier, shorter
    * menu may have given one of these slots the Cancel look. Slot count-1 is always labelled and
    * tagged as Cancel, so callers fill only slots 0 to count-2. Every returned slot gets this
    * popup as click listener.
    */
   private Button[] getButtons(int count)
   {
       Button[] subButtons = new Button[count];

       for(int i=0;i<mButtons.length ;i++)
       {
           if(i< count)
           {
               subButtons[i] =mButtons[i];
               subButtons[i].setVisibility(View.VISIBLE);
               subButtons[i].setBackgroundResource(R.drawable.common_button_normal);
               subButtons[i].setTextColor(0xFFFFFFFF);


               // the last button is always the cancel button
               if(i==count-1)
               {
                   subButtons[i].setText(mContext.getText(R.string.conf_room_cancel_bunton));
                   subButtons[i].setTag(CANCEL_BUTTON_TAG);
                   subButtons[i].setBackgroundResource(R.drawable.common_msg_bg_normal);
                   int color=MyApplication.getInstance().getResources().getColor(R.color.pop_window_cancel__text_color);
                   subButtons[i].setTextColor(color);
                   
               }
                subButtons[i].setOnClickListener(this);
           }
           else
           {
            mButtons[i].setVisibility(View.GONE);           
           }
       }
       return subButtons;
    }
    
    private void showPopAtButtom()
    {
        // mContext must be an Activity whose content holds conf_meeting_room_layout; the popup is
        // placed at its bottom centre with no offset.
        View parentView = ((Activity)mContext).findViewById(R.id.conf_meeting_room_layout);
        showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void exit()
    {
        // Drops the shared instance so the next getInstance builds a new popup with a new context.
        // This object is not dismissed here, and System.gc only requests a collection.
        mInstance = null;
        System.gc();
              
   }
    public interface OnPopButtonClickListener
    {
        public void onPopButtonClick(ButtonTag buttonTag);
    }
    
    /**
     * Tag set on every shown button: token names the action, and data carries its argument, which
     * is a phone number string, the MeetingConfPart, a display name or null, depending on the
     * action.
     */
    public static class ButtonTag
    {
        int token;
        Object data;
        
        public ButtonTag(int token ,Object data)
        {
            this.token =token;
            this.data =data;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Every button reached here was tagged by getButtons or a show method. Cancel skips the
        // listener, any other token goes to the listener if one is set, and the popup is dismissed
        // in every case.
        ButtonTag buttonTag = (ButtonTag)v.getTag();
        if(buttonTag.token ==BUTTON_TOKEN_CANCEL)
        {
            //only dismiss on cancel
        }
        else if (onPopButtonClickListener != null)
        {
           onPopButtonClickListener.onPopButtonClick(buttonTag);
        }

            dismiss();
        
    }

    public OnPopButtonClickListener getOnPopButtonClickListener()
    {
        return onPopButtonClickListener;
    }

    /**
     * Only one listener is kept and a new one replaces it; with null, clicks still dismiss the
     * popup.
     */
    public void setOnPopButtonClickListener(OnPopButtonClickListener onPopButtonClickListener)
    {
        this.onPopButtonClickListener = onPopButtonClickListener;
    }

}
