package com.sellelor.external.swipe.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row with its swipe menu: the content on top, the menu buttons behind its right edge. The
 * open amount goes from 0 (closed) to the menu width (open); the content moves left by it.
 */
public class SwipeMenuLayout extends FrameLayout {

    /** a tap on a menu button */
    public interface OnItemClickListener {
        void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
    }

    private static final long ANIM_MS = 200;

    private View contentView;
    private final LinearLayout menuView;
    private SwipeMenu menu;
    private int position;
    private float offset;
    private ValueAnimator animator;
    private OnItemClickListener itemClickListener;

    public SwipeMenuLayout(Context context, View contentView) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    /** replaces the content (a new row view from the adapter) */
    public void setContentView(View view) {
        if (contentView == view) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = lp != null && lp.height != ViewGroup.LayoutParams.MATCH_PARENT ? lp.height : LayoutParams.WRAP_CONTENT;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        view.setTranslationX(-offset);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    /** builds the buttons of menu (null or empty: the row does not swipe) and closes the row */
    public void setMenu(SwipeMenu menu) {
        this.menu = menu;
        menuView.removeAllViews();
        if (menu != null) {
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(createItemView(menu.getMenuItems().get(i), i));
            }
        }
        closeMenu();
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        Context context = getContext();
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        if (item.getBackground() != null) {
            button.setBackground(item.getBackground());
        }
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.getIcon());
            button.addView(icon);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            title.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.addView(title);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(SwipeMenuLayout.this, menu, index);
                }
            }
        });
        return button;
    }

    /** width of all buttons */
    public int getMenuWidth() {
        int width = 0;
        if (menu != null) {
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
        }
        return width;
    }

    public boolean canSwipe() {
        return getMenuWidth() > 0;
    }

    public float getOffset() {
        return offset;
    }

    public boolean isOpen() {
        return offset > 0 && offset >= getMenuWidth();
    }

    /** moves the content left by offset, kept between 0 and the menu width */
    public void setOffset(float value) {
        offset = Math.max(0, Math.min(value, getMenuWidth()));
        if (contentView != null) {
            contentView.setTranslationX(-offset);
        }
        menuView.setTranslationX(getMenuWidth() - offset);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void smoothOpenMenu() {
        animateTo(getMenuWidth());
    }

    public void smoothCloseMenu() {
        animateTo(0);
    }

    public void closeMenu() {
        if (animator != null) {
            animator.cancel();
        }
        setOffset(0);
    }
}
