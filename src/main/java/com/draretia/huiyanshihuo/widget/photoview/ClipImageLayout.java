package com.draretia.huiyanshihuo.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片裁剪：a picture that can be moved and zoomed under a fixed clip frame. The frame is as wide
 * as the layout less the horizontal padding on each side, has the set proportion (1:1 unless
 * changed) and is centred; it is made smaller when the layout is not tall enough. The picture
 * always covers the frame, and clip() returns what lies inside it.
 */
public class ClipImageLayout extends RelativeLayout {
    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;
    private int mHorizontalPadding;
    private int proportionW = 1, proportionH = 1;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalPadding = dp(20);
        mZoomImageView = new ClipZoomImageView(context);
        mClipImageView = new ClipImageBorderView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mZoomImageView, lp);
        // Added second, so it draws over the picture; it is not clickable, so touches pass through
        // to the picture.
        addView(mClipImageView, lp);
    }

    /**
     * Space left and right of the frame, in dp.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = dp(horizontalPadding);
        // Fits the picture to the new frame again, dropping the current zoom and position.
        mZoomImageView.initMatrix();
        mClipImageView.invalidate();
    }

    /**
     * Width to height of the frame, for example 4 and 3.
     */
    public void setProportion(int w, int h) {
        proportionW = w;
        proportionH = h;
        mZoomImageView.initMatrix();
        mClipImageView.invalidate();
    }

    /**
     * Shows the picture at path, downsampled to the screen size.
     */
    public void setImageDrawable(String path) {
        mZoomImageView.setImageBitmap(new BitmapUtils(getContext()).decodeFile(path));
    }

    /**
     * The part of the picture inside the frame, as shown.
     */
    public Bitmap clip() {
        return mZoomImageView.clip();
    }

    private Rect getClipRect() {
        // A 1080x1600 layout with 60px padding at 4:3 gives a 960x720 frame at (60, 440). A
        // 1920x1000 layout at 1:1 would need 1800 high, so the frame becomes 1000x1000 at (460,
        // 0).
        int width = getWidth() - 2 * mHorizontalPadding;
        int height = width * proportionH / proportionW;
        if (height > getHeight()) {
            height = getHeight();
            width = height * proportionW / proportionH;
        }
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    private int dp(int dp) {
        // Truncates: 20dp at density 2.625 is 52.5, giving 52.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** The picture: pinch to zoom (up to 4 times the starting scale), drag to move. */
    private class ClipZoomImageView extends ImageView {
        private static final float MAX_TIMES = 4f;
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private float initScale = 1f;
        private float lastX, lastY;
        private int lastPointerCount;

        ClipZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (getDrawable() == null) {
                        return true;
                    }
                    float scale = getScale();
                    float factor = detector.getScaleFactor();
                    // Clamped between the covering scale and four times it: at scale 2 with
                    // initScale 1, a factor of 3 gives 4, a post-scale of 2. Never going below
                    // initScale keeps the picture large enough for checkBorder.
                    float target = Math.max(initScale, Math.min(initScale * MAX_TIMES, scale * factor));
                    matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    checkBorder();
                    return true;
                }
            });
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            initMatrix();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            initMatrix();
        }

        /** Scales the picture to just cover the frame and centres it. */
        void initMatrix() {
            Drawable d = getDrawable();
            // Before layout the width is 0; onSizeChanged calls this again once the size is known.
            if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
                return;
            }
            Rect clip = getClipRect();
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // The larger ratio covers the frame on both axes: a 1000x500 picture under a 960x960
            // frame takes max(0.96, 1.92) = 1.92, shown 1920x960. Centring in the view centres it
            // over the frame too.
            initScale = Math.max((float) clip.width() / dw, (float) clip.height() / dh);
            matrix.reset();
            matrix.postScale(initScale, initScale);
            matrix.postTranslate((getWidth() - dw * initScale) / 2, (getHeight() - dh * initScale) / 2);
            setImageMatrix(matrix);
        }

        private float getScale() {
            float[] values = new float[9];
            matrix.getValues(values);
            // The matrix only holds a uniform scale and translations, so the x scale is the scale.
            return values[Matrix.MSCALE_X];
        }

        /** Moves the picture back so that it leaves no gap inside the frame. */
        private void checkBorder() {
            RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(rect);
            Rect clip = getClipRect();
            float dx = 0, dy = 0;
            // The picture is never smaller than the frame, so on each axis at most one side can
            // leave a gap.
            if (rect.left > clip.left) {
                dx = clip.left - rect.left;
            } else if (rect.right < clip.right) {
                dx = clip.right - rect.right;
            }
            if (rect.top > clip.top) {
                dy = clip.top - rect.top;
            } else if (rect.bottom < clip.bottom) {
                dy = clip.bottom - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            // The drag follows the mean point of all fingers, so a pinch also pans.
            float x = 0, y = 0;
            int pointerCount = event.getPointerCount();
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= pointerCount;
            y /= pointerCount;
            // A finger added or lifted moves the centre point: start the drag again from there.
            if (pointerCount != lastPointerCount) {
                lastX = x;
                lastY = y;
                lastPointerCount = pointerCount;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (getDrawable() != null) {
                        matrix.postTranslate(x - lastX, y - lastY);
                        checkBorder();
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastPointerCount = 0;
                    break;
            }
            return true;
        }

        Bitmap clip() {
            // Renders the view as shown, then crops the frame, so the result has the frame's size
            // in screen pixels.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            Rect clip = getClipRect();
            return Bitmap.createBitmap(bitmap, clip.left, clip.top, clip.width(), clip.height());
        }
    }

    /** Darkens everything outside the frame and draws the frame's white edge. */
    private class ClipImageBorderView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClipImageBorderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect clip = getClipRect();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#AA000000"));
            // Four bands that do not overlap: full width above and below, then the two sides
            // between them.
            canvas.drawRect(0, 0, getWidth(), clip.top, paint);
            canvas.drawRect(0, clip.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, clip.top, clip.left, clip.bottom, paint);
            canvas.drawRect(clip.right, clip.top, getWidth(), clip.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(dp(1));
            canvas.drawRect(clip, paint);
        }
    }
}
