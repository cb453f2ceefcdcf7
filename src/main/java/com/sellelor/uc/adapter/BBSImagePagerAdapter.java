/*
 * Pages through board images, inflating one PostilLayout page per position and giving it the image
 * source along with its postil dots. All pages share the single FSBitmapDownloader made in the
 * constructor, and a tap reports the page position to an optional listener. Pages are never
 * reused: destroyItem removes the view, and instantiateItem inflates a new one.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellelor.external.common.BitmapDownloader;
import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.appcenter.BBSImage;
import com.sellelor.uc.biz.appcenter.PostilDot;
import com.sellelor.uc.view.PostilLayout;

import java.util.ArrayList;
import java.util.List;

public class BBSImagePagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Held as passed in, so getCount reflects the caller's list each time it is read.
     */
    private List<BBSImage> images;
    private ImageClickListener listener;
    private BitmapDownloader downloader;
    
    public interface ImageClickListener {
        public void onImageClick(int position);
    }

    public BBSImagePagerAdapter(Context context, List<BBSImage> images) {
        this.context = context;
        this.images = images;
        downloader = new FSBitmapDownloader();
        downloader.setPriority(DeviceUtil2.mbToBytes(context, 0.125f));
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bbs_image_layout, null);
        final PostilLayout postil = (PostilLayout) ll.findViewById(R.id.layoutContent);
        BBSImage image = images.get(position);
        // A local path wins and is shown without postil dots. Otherwise fileUrl2 is preferred
        // over fileUrl, and both are shown with the dots.
        if(TextUtils.isEmpty(image.filePath)){
            ArrayList<PostilDot> dots = image.postilDots;
            if (!TextUtils.isEmpty(image.fileUrl2)) {
                postil.setData(image.fileUrl2, dots);
            } else {
                postil.setData(image.fileUrl, dots);
            }
        }else {
            postil.setData(image.filePath, null);
        }
        postil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setting it after pages exist still takes
                // effect.
                if(listener != null) {
                    listener.onImageClick(position);
                }
            }
        });
        if(downloader != null) {
            postil.setDownloader(downloader);
        }
        // The page must be in the container before it is returned, because the pager pairs this
        // returned view with the page through isViewFromObject.
        container.addView(ll);
        return ll;
    }
    
    public void setImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }
}
