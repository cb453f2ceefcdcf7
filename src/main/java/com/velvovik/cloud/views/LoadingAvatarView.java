package com.velvovik.cloud.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.library.views.ImageTransformation;

import java.io.File;

/**
 * The account's avatar with a spinner over it while a new one is uploaded.
 */
public class LoadingAvatarView extends FrameLayout {

    private final ImageView imageView;
    private final ProgressBar progressBar;

    public LoadingAvatarView(Context context) {
        this(context, null);
    }

    public LoadingAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The member's avatar from the server (the person picture until it loads). */
    public void bindImage(int memberId, String name) {
        imageView.setContentDescription(name);
        if (YKConfig.MEMBER_AVATAR_URL_FORMAT == null) {
            imageView.setImageResource(R.drawable.person);
            return;
        }
        Picasso.with(getContext()).load(String.format(YKConfig.MEMBER_AVATAR_URL_FORMAT, memberId))
                .placeholder(R.drawable.person)
                .error(R.drawable.person)
                .transform(new ImageTransformation(getContext()))
                .into(imageView);
    }

    /** A picture saved on the device (the avatar just chosen). */
    public void bindImage(String path) {
        if (path != null && new File(path).exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
