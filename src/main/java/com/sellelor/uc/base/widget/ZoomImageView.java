package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

/**
 * <pre>
 * Image zoom view.
 *
 * Features:
 *      * Support zoom actions: scale/drag/double-tap. 
 *      * Fit current border while dragging.
 *      * Double-tap zooming with animation. 
 * 
 * <pre>
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ZoomImageView";

    /**
     * Minimum scale type for current view.
     */
    private float minScale = 1.0f;
    /**
     * Maximum scale can be reached.
     */
    public static float maxScale = 4.0f;
    /**
     * The scale used when use double-tap action.
     */
    private static float doubleTapScale = 2.0f;

    /**
     * Whether the initial matrix still has to be set up on the next layout.
     */
    private boolean firstLayout = true;
    /**
     * Both paddings are set in onGlobalLayout. Together they frame a centred square crop area
     * whose side is the shorter view dimension minus 40px.
     */
    private int horizontalPadding;
    private int verticalPadding;
    private final float matrixValues[] = new float[9];
    /** Used to pinch drawable. **/
    private ScaleGestureDetector scaleDetector = null;
    /** Motion status. **/
    private boolean isAnimating;// Is animating. 
    /**
     * This matrix is the only state for zoom and pan. getScale reads MSCALE_X, which assumes
     * uniform scaling and no rotation.
     */
    private final Matrix drawMatrix = new Matrix();

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Double tap to zoom-out or zoom-in with animation.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double taps are ignored while an animation runs, so two animators never step the
                // same matrix.
                if (isAnimating) {
                    return true;
                }

                float x = e.getX();
                float y = e.getY();

                // Below doubleTapScale the image zooms in to it; at or above, it zooms back to
                // minScale. Both zoom around the tap point.
                if (getScale() < doubleTapScale) {
                    postDelayed(new ZoomAnimator(doubleTapScale, x, y), 16);
                    isAnimating = true;
                    return true;
                } else {
                    postDelayed(new ZoomAnimator(minScale, x, y), 16);
                    isAnimating = true;
                    return true;
                }
            }
        });
        // Prepare scale detector.
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    /**
     * Scale action.
     * 
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScale(android.view.ScaleGestureDetector)
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor, scale;
        scaleFactor = detector.getScaleFactor();
        scale = getScale();

        if (getDrawable() == null) {
            return true;
        }

        // Scaling applies only when the gesture moves toward a limit not yet reached: growing
        // while under maxScale, or shrinking while over minScale.
        if (scale < maxScale && scaleFactor > 1.0f || scale > minScale && scaleFactor < 1.0f) {
            // Restrict the scale factor if it is outside min or max scale.
            if (scaleFactor * scale < minScale) {
                scaleFactor = minScale / scale;
            }
            if (scaleFactor * scale > maxScale) {
                scaleFactor = maxScale / scale;
            }

            drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Fit to current border if being out.
            fitToBounds();
            setImageMatrix(drawMatrix);
        }

        return true;
    }

    /**
     * Get scale use matrix.
     * 
     * @return
     */
    public final float getScale() {
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Fit view into screen bounds.
     * 
     * view.getWidth()/Height(): the screen has allocated for the view.
     * mMatrixRectF.width()/Height(): the width/height of current view in the screen.
     * mMatrixRectF.left/right/top/bottom(): pixels between the left/right/top/bottom side of view and the left/top side of screen.
     */
    private void fitToBounds() {
        float deltaX = 0.0f;
        float deltaY = 0.0f;

        // This RecF forms in view coordinate.
        final RectF mMatrixRectF = getMatrixRectF();
        final int width = getWidth();
        final int height = getHeight();

        // Scaled image bigger than screen in this direction.
        // Here compare mMatrixRectF.width with width.
        if (mMatrixRectF.width() + 0.01 >= width - horizontalPadding * 2) {
            if (mMatrixRectF.left > horizontalPadding) {
                deltaX = -mMatrixRectF.left + horizontalPadding;
            }
            if (mMatrixRectF.right < width - horizontalPadding) {
                deltaX = width - horizontalPadding - mMatrixRectF.right;
            }
        }
        // Image bigger than screen in this direction.
        if (mMatrixRectF.height() + 0.01 >= height - verticalPadding * 2) {
            if (mMatrixRectF.top > verticalPadding) {
                deltaY = -mMatrixRectF.top + verticalPadding;
            }
            if (mMatrixRectF.bottom < height - verticalPadding) {
                deltaY = height - verticalPadding - mMatrixRectF.bottom;
            }
        }
       
        // Do fit to bounds.
        drawMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Steps the scale by 7% per 16ms frame toward the target, then corrects the overshoot with one
     * final scale. For example, going from 1.0 to 2.0 takes 11 steps (1.07^11 ≈ 2.105), followed
     * by a final rate of 2/2.105 ≈ 0.95.
     */
    private class ZoomAnimator implements Runnable {
        private float curScale;
        private float targetScale;
        private float distX;
        private float distY;

        public ZoomAnimator(float destScale, float x, float y) {
            curScale = getScale();// Previous scale.
            targetScale = destScale;// Destination scale.
            distX = x;// Scaling focus point.
            distY = y;// It does not change during animating.
            if (curScale < targetScale) {
                // From here on curScale holds the per-step factor, not a scale.
                curScale = 1.07f;// Scale rate in each step.
            } else {
                curScale = 0.93f;// Scale rate each step.
            }
        }

        @Override
        public void run() {
            drawMatrix.postScale(curScale, curScale, distX, distY);
            // Fit the drawer to bounds if it is being out.
            fitToBounds();
            setImageMatrix(drawMatrix);

            float currentScale = getScale();
            // Keeps stepping while the target lies further in the step's direction.
            if (curScale > 1.0f && currentScale < targetScale || curScale < 1.0f && targetScale < currentScale) {
                // Target not reached yet, run the next step.
                postDelayed(this, 16);
            } else {
                // Reached the target size already. Target and actual sizes may defer if the rate is too much.
                float rate = targetScale / currentScale;
                drawMatrix.postScale(rate, rate, distX, distY);
                // Extra scale adjustment. Fit the drawer to bounds if it is being out.
                fitToBounds();
                setImageMatrix(drawMatrix);
                
                // Animating is over.
                isAnimating = false;
            }
        }
    }

    private float lastFocusX;
    private float lastFocusY;
    private int touchSlop;
    private boolean isDragging;// 标识当前是否可以拖动。

    private int lastPointerCount;
    private GestureDetector gestureDetector;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events consumed by the double-tap detector never reach the scale detector or the drag
        // code.
        if (gestureDetector.onTouchEvent(event)) {
            // Gesture occured.
            return true;
        }
        // Do scale action.
        scaleDetector.onTouchEvent(event);

        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();// Total points.
        // Get center point.
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        // If point count is changed, reset behaviors.
        if (pointerCount != lastPointerCount) {
            isDragging = false;// Set false until moving again.
            lastFocusX = x;
            lastFocusY = y;
        }
        lastPointerCount = pointerCount;

        switch (event.getAction()) {// Process action for single one drawer.        
        case MotionEvent.ACTION_MOVE: {
            float dx = x - lastFocusX;
            float dy = y - lastFocusY;

            if (!isDragging) {
                // Not dragging, wait until dragging.
                isDragging = isBeyondTouchSlop(dx, dy);
            }
            if (isDragging) {
                // Draging.
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    // Get current drawer rectangle.
                    RectF mMatrixRectF = getMatrixRectF();
                    // An axis where the image fits inside the crop area is not panned.
                    if (mMatrixRectF.width() <= getWidth() - horizontalPadding * 2) {
                        // Keep center at x direction.
                        dx = 0f;
                    }
                    if (mMatrixRectF.height() <= getHeight() - verticalPadding * 2) {
                        // Keep center at y direction.
                        dy = 0f;
                    }
                    // Moving.
                    drawMatrix.postTranslate(dx, dy);
                    // Fit into current bounds if it's being out.
                    fitToBounds();
                    setImageMatrix(drawMatrix);
                }
                lastFocusX = x;
                lastFocusY = y;
            }
            break;
        }

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Resetting the count makes the next gesture re-anchor its focus on its first event.
            lastPointerCount = 0;
            break;
        }

        return true;
    }

    private boolean isBeyondTouchSlop(float dx, float dy) {
        return Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
    }

    /**
     * This is called whenever we finish a touch event sequence.
     * 
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleEnd(android.view.ScaleGestureDetector)
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * This is called whenever we begin a touch event sequence.
     * 
     * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleBegin(android.view.ScaleGestureDetector)
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    // #### Utils methods
    /**
     * Get RectF from drawer matrix.
     * 
     * @return
     */
    private RectF getMatrixRectF() {
        // Without a drawable this returns an empty rect at the origin.
        Matrix matrix = drawMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            // The initial drawer rectangle.
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Apply the matrix to get the current drawer rectangle.
            matrix.mapRect(rectF);
        }

        return rectF;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Add fit type listener once attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // Runs once, on the first layout that has a drawable. Layouts before a drawable is set
        // leave firstLayout true.
        if (firstLayout) {
            // Prepare the first matrix.
            Drawable img = getDrawable();
            if (img == null) {
                return;
            }
            // The containter view bounds.
            int screenWidth = getWidth();
            int screenHeight = getHeight();
            if(screenHeight>screenWidth){
            	//以下padding值暂按经验设置，非实际屏幕差值；
            	horizontalPadding = 20;
            	// Portrait example: a 1080x1920 view gives a horizontal padding of 20 and a
            	// vertical padding of (1920-1040)/2 = 440. That makes a 1040x1040 crop square.
            	verticalPadding = (screenHeight-(screenWidth-2*horizontalPadding))/2;
            }else if(screenHeight<screenWidth){
            	verticalPadding = 20;
            	horizontalPadding = (screenWidth-(screenHeight-2*verticalPadding))/2;
            }else{
            	horizontalPadding = 20;
            	verticalPadding = 20;
            }
            // Proportionately fix lower bound.              
            float scaleX = 1;
            float scaleY = 1;
            final int imgWidth = img.getIntrinsicWidth();
            final int imgHeight = img.getIntrinsicHeight();
            // Image is smaller than screen.
            if (imgWidth < getWidth() - horizontalPadding * 2 && imgHeight > getHeight() - verticalPadding * 2) {
                scaleX = (getWidth() * 1.0f - horizontalPadding*2) / imgWidth;
            }
            if (imgHeight < getHeight() - verticalPadding * 2 && imgWidth > getWidth() - horizontalPadding *2) {
                scaleX = (getHeight() * 1.0f - verticalPadding*2) / imgHeight;
            }
            if (imgWidth < getWidth() - horizontalPadding * 2 && imgHeight < getHeight() - verticalPadding * 2) {
                scaleX = (getWidth() * 1.0f - horizontalPadding*2) / imgWidth;
                scaleY = (getHeight() * 1.0f - verticalPadding*2) / imgHeight;
                scaleX = Math.max(scaleX, scaleY);// If the image is smaller than the view in both directions, fill it by the larger scale.
            }
            // Set defatult scale for current drawer.
            minScale = scaleX;
            // The limits are rebased on minScale. maxScale and doubleTapScale are static, so every
            // instance shares the last values set.
            doubleTapScale = 2 * minScale;
            maxScale = 4 * minScale;
            // Set scale & center it.
            drawMatrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);
            // Important. Fit current view in the bound.
            fitToBounds();
            // Apply both scale & center matrix.
            setImageMatrix(drawMatrix);
           
            ((View) getParent().getParent()).setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.black));
            firstLayout = false;
        }
    }

    /**
     * If this ImageView is as a circle mask view or a square mask view, you can get the cutted area bitmap here.
     * 
     * @return
     */
    public Bitmap getCroppedBitmap() {
        // Renders the whole view, then cuts a square starting at (horizontalPadding,
        // verticalPadding). For 1080x1920 with paddings 20/440 this gives a 1040x1040 bitmap at
        // (20, 440).
        Bitmap rawbitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        int canvasWidth = rawbitmap.getWidth();
        int canvasHeight = rawbitmap.getHeight();
        // Render image into bitmap for saving process.
        Canvas canvas = new Canvas(rawbitmap);
        draw(canvas);

        // Shrink into uniform size.
        int cropWidth = 0;
        int cropHeight = 0;
        int width = getWidth();
        int height = getHeight();
        if (height > width) {
            cropWidth = height - 2 * verticalPadding;
            cropHeight = cropWidth;
        } else if (height < width) {
            cropWidth = width - 2 * horizontalPadding;
            cropHeight = cropWidth;
        } else if (height == width) {
            cropWidth = width - 2 * horizontalPadding;
            cropHeight = cropWidth;
        }
        // The crop size is capped so the crop cannot run past the bitmap's right or bottom edge,
        // given that it starts at the padding offset.
        cropWidth = Math.min(cropWidth, canvasWidth - horizontalPadding);
        cropHeight = Math.min(cropHeight, canvasHeight - verticalPadding);
        // Create a bitmap according to current screen region.
        Bitmap croped = Bitmap.createBitmap(rawbitmap, horizontalPadding, verticalPadding, cropWidth, cropHeight);

        return croped;
    }

}
