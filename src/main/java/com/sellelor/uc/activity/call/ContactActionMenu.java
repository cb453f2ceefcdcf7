/*
 * Shows an options dialog, titled with a phone number, that saves the number either as a new
 * phone-book contact or into an existing contact. The constructor builds the dialog right away,
 * and show displays it. Either button passes the stored name, number, autoCreate flag and source
 * type to PhoneBookManager. release then dismisses the dialog and drops the references, so each
 * instance serves a single use.
 */
package com.sellelor.uc.activity.call;

import android.app.Activity;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.contact.PhoneBookManager;

public class ContactActionMenu {
    private String phoneNumber;
    private String contactName;
    private boolean autoCreate;
    private int sourceType;
    private MessageOptionsMenu dialog;

    public ContactActionMenu(Activity activity, String phoneNumber, String contactName, boolean autoCreate, int sourceType) {
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
        this.autoCreate = autoCreate;
        this.sourceType = sourceType;
        initDialog(activity);
    }


    private void initDialog(Activity activity) {
        dialog = new MessageOptionsMenu(activity);
        dialog.setTitle(phoneNumber);
        dialog.setMenuBtn1(activity.getString(R.string.uc_call_phonecontact_create_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneBookManager.getInstance().insertContact(v.getContext(), contactName, phoneNumber, autoCreate, sourceType);
                // release runs after the PhoneBookManager call has received its arguments, so
                // clearing the fields cannot affect that call.
                release();
            }
        });
        dialog.setMenuBtn2(activity.getString(R.string.uc_call_phonecontact_addexist_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneBookManager.getInstance().insertOrEditContact(v.getContext(), phoneNumber, autoCreate, sourceType);
                release();
            }
        });
        dialog.setCancelVisible(true);
    }

    public void show() {
        // This guard stops a repeated show call from reopening a dialog that is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void release() {
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        contactName = null;
        phoneNumber = null;
    }
}
