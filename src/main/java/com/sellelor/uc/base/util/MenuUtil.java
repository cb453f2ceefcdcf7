/*
 * Shows a popup offering two choices, take a photo or pick one from the gallery, and starts the
 * matching system activity for a result. The calling Activity gets the outcome in onActivityResult
 * with request code 2 for the camera and 8 for the gallery, so its handling must use those same
 * codes. The listener dismisses the popup after any click, including clicks that match neither
 * button.
 */
package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.base.widget.MsgPopupMenu;

import java.io.File;

public class MenuUtil
{
    private static final String TAG = "MenuUtil";
    
    public static void showPhotoSelectMenu(final Activity context, final String shootImagePath) {
        final MsgPopupMenu popupMenu = new MsgPopupMenu(context);
        popupMenu.setCancelMenuVisibility(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Button 1 maps to the camera and button 2 to the gallery, matching the order the
                // labels are set below.
                switch (v.getId())
                {
                    case R.id.common_menu_btn1:
                        showImageCapture((Activity) v.getContext(), shootImagePath);
                        break;
                    case R.id.common_menu_btn2:
                        showImageAlbums((Activity) v.getContext());
                        break;
                    default:
                        break;
                }
                
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
            }
        };
        
        popupMenu.setMenu1(context.getString(R.string.setting_sel_4_takepic), listener, true);
        popupMenu.setMenu2(context.getString(R.string.setting_sel_4_album), listener, true);
        popupMenu.show();
    }
    
    public static void showImageCapture(Activity context, String shootImagePath) {
        // 启动摄像机
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 存放拍摄照片的目录
        if (DeviceUtil2.isExternalStorageMounted()) {
            // The camera is given an output file only when external storage is mounted. Otherwise
            // the capture intent has no output location, and the camera app returns just a small
            // bitmap in the result intent.
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(shootImagePath)));
        }
        context.startActivityForResult(cameraIntent, 2);
    }
    
    public static void showImageAlbums(Activity context) {
        // 启动相册
        Intent picture = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(picture, 8);
    }
}
