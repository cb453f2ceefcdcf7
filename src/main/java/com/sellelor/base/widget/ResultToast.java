/*
 * Builds a Toast with a custom centred view showing a message and an optional result image.
 * makeText creates the instance, and show and setGravity pass through to the wrapped Toast.
 */
package com.sellelor.base.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.BaseResources;

public class ResultToast {

  /** 结果toast */
  private Toast mToast;

  /**
   * 显示结果toast
   * 
   * @param context context
   * @param msgid msgid
   * @param imgsrc imgsrc
   * @param duration duration
   */
  private ResultToast(Context context, CharSequence msgid, int imgsrc, int duration) {
    // The inflated layout must contain both the common_progress_msg text view and the
    // common_result_img image view.
    View dialogView = LayoutInflater.from(context).inflate(BaseResources.layout.base_common_sample_dialog, null);
    ((TextView) dialogView.findViewById(BaseResources.id.common_progress_msg)).setText(msgid);
    ImageView resultImg = (ImageView) dialogView.findViewById(BaseResources.id.common_result_img);
    // An image id of 0 means no image. GONE removes the image from the layout so the message is
    // centred on its own.
    if (imgsrc == 0) {
      resultImg.setVisibility(View.GONE);
    } else {
      resultImg.setVisibility(View.VISIBLE);
      resultImg.setImageResource(imgsrc);
    }
    mToast = new Toast(context);
    mToast.setView(dialogView);
    // Centre is only the default, and setGravity can replace it before show is called.
    mToast.setGravity(Gravity.CENTER, 0, 0);
    mToast.setDuration(duration);
  }


  /**
   * The constructor is private, so this is the only way to get an instance, and dur is passed
   * straight to Toast.setDuration.
   */
  public static ResultToast makeText(Context context, CharSequence msgid, int imgsrc, int dur) {
    return new ResultToast(context, msgid, imgsrc, dur);
  }
  
  public void show() {
    if (mToast != null) {
      mToast.show();
    }
  }
  
  public void setGravity(int gravity, int xOffset, int yOffset) {
    if (mToast != null) {
      mToast.setGravity(gravity, xOffset, yOffset);
    }
  }
}
