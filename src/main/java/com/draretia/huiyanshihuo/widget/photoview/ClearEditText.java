/*
 * EditText that shows its right compound drawable only while text is present, and clears the text
 * when a release lands near its right edge. The overridden setCompoundDrawables remembers the last
 * non-null right drawable in dRight. setEditTextDrawable runs at construction and on every text
 * change, and hides that drawable or restores it from dRight. Text changes are also passed on to
 * an optional TextChange callback.
 */
package com.draretia.huiyanshihuo.widget.photoview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 可显示删除图标EditText
 */

public class ClearEditText extends EditText {

    /**
     * The last non-null right drawable ever set. It survives hiding so it can be shown again, and
     * it is null before one is set or after detach.
     */
    private Drawable dRight;
    private Rect rBounds;
    private TextChange mTextChange;
    private final String TAG = "MyEditText";

    public interface TextChange {
        public void change(CharSequence s, int start, int before, int count);
    }

    /**
     * 构造函数
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEditText();
    }

    /**
     * 构造函数
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText();
    }

    /**
     * 构造函数
     */
    public ClearEditText(Context context) {
        super(context);
        initEditText();
    }

    /**
     * 初始化查询框按钮 隐藏&点击响应
     */
    private void initEditText() {
        setEditTextDrawable();
        addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEditTextDrawable();
                if (mTextChange != null) {
                    mTextChange.change(s, start, before, count);
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    public void setEditTextDrawable() {
        if (getText().toString().length() == 0) {
            setCompoundDrawables(null, null, null, null);//内容为空时隐藏删除图标
        } else {
            setCompoundDrawables(null, null, dRight, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach the icon can no longer be restored and the clear-on-touch check is skipped,
        // because both depend on dRight.
        dRight = null;
        rBounds = null;
    }

    /*
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only once an icon is known. Example: an icon 40 wide and
        // getRight() of 1080 give a threshold of 1080 - 3*40 = 960, so a raw x of 1000 clears the
        // text.
        if (dRight != null && event.getAction() == MotionEvent.ACTION_UP) {
            rBounds = dRight.getBounds();
            final int x = (int) event.getRawX();
            // 如果按在了删除图标上
            if (x > this.getRight() - 3 * rBounds.width()) {
                setText("");
                // The release is changed to a cancel before the base handling runs, so that
                // handling sees a cancelled gesture instead of a completed tap.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    public TextChange getmTextChange() {
        return mTextChange;
    }

    public void setmTextChange(TextChange mTextChange) {
        this.mTextChange = mTextChange;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        // A null right drawable is still passed on, which hides the icon, but it never overwrites
        // dRight; this is what lets setEditTextDrawable hide the icon and later restore it.
        if (right != null) {
            dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

}
