/*
 * Draws an inflated tag layout into a bitmap and wraps it in an ImageSpan so it can sit inline in
 * text. SpanLinkMovementMethod calls performClick on release, which sets the span's tag on the
 * clicked view before calling the listener.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

public class TagSpan2 extends ImageSpan {
	private Object tag;
	private OnClickListener clickListener;

	/**
	 * @param clickListener
	 *            点击事件回调，notice：点击时view可以用来获取一些参数，view.setTag(object)
	 * @param widthMinusPadding
	 *            从屏幕宽度中减掉的padding值
	 */
	public static TagSpan2 createTagSpan(Context context, String str, OnClickListener clickListener, int widthMinusPadding) {
		// Color 0 keeps the layout's own background, and hideAttach true leaves the delete view
		// visible.
		return TagSpan2.createTagSpanWithColor(context, str, 0, true, clickListener, widthMinusPadding);
	}

	public static TagSpan2 createTagSpanWithColor(Context context, String str, int tagColorResId, boolean hideAttach, OnClickListener clickListener, int widthMinusPadding) {
		View tagView = TagSpan2.inflateTagView(context, str, tagColorResId, hideAttach);
		BitmapDrawable drawable = (BitmapDrawable) TagSpan2.viewToDrawable(tagView, widthMinusPadding);
		// Bounds equal the bitmap's intrinsic size, so the span takes exactly the rendered width
		// and height in the line.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return new TagSpan2(drawable, clickListener);
	}

	private TagSpan2(Drawable bitmap, OnClickListener listener) {
		super(bitmap);
		this.clickListener = listener;
	}

	public static Drawable viewToDrawable(View tagView, int widthMinusPadding) {
		// Width is capped at the screen width minus widthMinusPadding and height is unconstrained,
		// so long text wraps within that width.
		tagView.measure(MeasureSpec.makeMeasureSpec(MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels - widthMinusPadding, MeasureSpec.AT_MOST), MeasureSpec
		        .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		tagView.layout(0, 0, tagView.getMeasuredWidth(), tagView.getMeasuredHeight());

		Bitmap bmp = Bitmap.createBitmap(tagView.getMeasuredWidth(), tagView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		tagView.draw(c);

		tagView.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = tagView.getDrawingCache();
		// The drawing cache is copied into a mutable bitmap before the cache is recycled and
		// destroyed, so the drawable keeps its own pixels.
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		cacheBmp.recycle();
		tagView.setDrawingCacheEnabled(false);
		tagView.destroyDrawingCache();

		BitmapDrawable drawable = new BitmapDrawable(viewBmp);
		// Scales the bitmap for the display density of the application's resources.
		drawable.setTargetDensity(MyApplication.getInstance().getResources().getDisplayMetrics());

		return drawable;
	}

	public static View inflateTagView(Context context, String str, int tagColorResId, boolean hideAttach) {
		ViewGroup tagView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.selected_high_level_item_tag, null);
		tagView.measure(0, 0);

		// Only a positive resource id recolors the first child.
		if (tagColorResId > 0) {
			tagView.getChildAt(0).setBackgroundColor(context.getResources().getColor(tagColorResId));
		}

		TextView textView = (TextView) tagView.findViewById(R.id.text);
		textView.setText(str);

		// The delete view is hidden when hideAttach is false.
		if (!hideAttach) {
			tagView.findViewById(R.id.delete).setVisibility(View.GONE);
		}
		return tagView;
	}

	public void performClick(View widget) {
		if (clickListener != null) {
			// This overwrites the widget's own tag so the listener can read the span's object with
			// getTag.
			widget.setTag(tag);
			clickListener.onClick(widget);
		}
	}

	/**
	 * If this is never called, a click sets the widget's tag to null.
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}
}
