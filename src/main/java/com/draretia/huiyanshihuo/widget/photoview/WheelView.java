/*
 * Blank padding rows, the items and more padding rows sit in one vertical LinearLayout inside the
 * scroll view, each row itemHeight tall. Once items are set, the view's height is fixed to
 * displayItemCount rows. A scroll position y selects row round(y / itemHeight), and the colours
 * are updated on every scroll change. When the finger lifts, scrollerTask polls the position every
 * 50 ms until it stops, then smoothly scrolls to the nearest row boundary. setOffset must come
 * before setItems, which derives the padding rows and height from it.
 */
package com.draretia.huiyanshihuo.widget.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：a ScrollView showing offset blank rows above and below the selected row, so
 * offset*2+1 rows are visible. After a scroll it settles on the nearest row; the selected row
 * sits between the two lines and is coloured.
 */
public class WheelView extends ScrollView {
    private static final int SELECTED_COLOR = Color.parseColor("#0288CE");
    private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    /**
     * The default of 1 gives three visible rows.
     */
    private int offset = 1;
    /**
     * Stays 0 until setItems runs, so onMeasure keeps the parent's height spec until then.
     */
    private int displayItemCount;
    /**
     * An index into items, not into views; its row view is child selectedIndex + offset.
     */
    private int selectedIndex;
    private int itemHeight;
    /**
     * The scroll position seen at the last poll, first set when the finger lifts.
     */
    private int initialY;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (initialY != newY) {
                // Still moving: look again a little later.
                initialY = newY;
                postDelayed(scrollerTask, 50);
                return;
            }
            // The distance past a row boundary. With itemHeight 120: y 250 leaves 10 and snaps to
            // 240, y 300 leaves 60 (not over half) and snaps to 240, and y 310 leaves 70 and snaps
            // to 360.
            int remainder = initialY % itemHeight;
            // When the scroll already rests on a boundary, nothing is done and the task is not
            // posted again.
            if (remainder != 0) {
                if (remainder > itemHeight / 2) {
                    smoothScrollTo(0, initialY - remainder + itemHeight);
                } else {
                    smoothScrollTo(0, initialY - remainder);
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // A 40 dp row height, for example 120 pixels at density 3.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        setBackgroundDrawable(new Drawable() {
            private Paint paint = new Paint();

            @Override
            public void draw(Canvas canvas) {
                paint.setColor(SELECTED_COLOR);
                paint.setStrokeWidth(2);
                // Lines are drawn at the top and bottom of visible row number offset. For example,
                // offset 1 with itemHeight 120 draws them at y 120 and y 240.
                int top = offset * itemHeight;
                int width = getBounds().width();
                // The lines cover the middle two thirds of the width.
                canvas.drawLine(width / 6, top, width * 5 / 6, top, paint);
                canvas.drawLine(width / 6, top + itemHeight, width * 5 / 6, top + itemHeight, paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }

    /**
     * Number of blank rows above and below the selection; set it before setItems.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        // The caller's entries are copied into items, so later changes to that list are not shown.
        items.addAll(list);
        // For example, offset 2 gives 5 visible rows.
        displayItemCount = offset * 2 + 1;
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        // Re-clamps selectedIndex against the new item count at the current scroll position, and
        // recolours the rows.
        refreshItemView(getScrollY());
        // Needed so that onMeasure applies the new fixed height.
        requestLayout();
    }

    /**
     * The row between the lines, or null before any items were set.
     */
    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void refreshItemView(int y) {
        // For example, with itemHeight 120, y 170 gives 1.42 and rounds to 1, and y 190 gives 1.58
        // and rounds to 2.
        int position = Math.round((float) y / itemHeight);
        // Clamped so overscroll cannot index past the items. With no items the min gives -1 and
        // the max lifts it to 0.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Children include the padding rows, so child i shows item i - offset.
            tv.setTextColor(i - offset == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayItemCount > 0) {
            // Exactly displayItemCount rows tall, whatever height the parent offers.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the new vertical scroll, so the highlight follows the scroll live, including during
        // a fling and the snap.
        refreshItemView(t);
    }

    @Override
    public void fling(int velocityY) {
        // A slower fling keeps the wheel from racing past the rows.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the finger lift starts the settling. A fling started by the lift keeps moving, and
        // scrollerTask waits for it to stop.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
