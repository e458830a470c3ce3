package com.draretia.huiyanshihuo.widget.photoview.AlertView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 仿iOS的弹窗：an Alert in the middle of the screen or an ActionSheet at its bottom, laid over the
 * activity's content. The destructive buttons come first, then the others, numbered 0, 1, ... in
 * that order; the cancel button is -1. Any button calls the listener with its index and closes
 * the view. An Alert with at most two buttons shows them in one row, cancel on the left.
 */
public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    public static final int CANCELPOSITION = -1;

    private final Context context;
    private final Style style;
    private final String title, msg, cancel;
    private final List<String> destructive = new ArrayList<String>();
    private final List<String> others = new ArrayList<String>();
    private final OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    private ViewGroup decorView;
    private FrameLayout rootView;
    private LinearLayout contentContainer;
    private int gravity;
    private boolean isDismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            this.destructive.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            this.others.addAll(Arrays.asList(others));
        }
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
        initViews();
    }

    private void initViews() {
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        // The dimmed layer takes every touch, so the screen below cannot be used while it shows.
        rootView.setClickable(true);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        List<String> datas = new ArrayList<String>(destructive);
        datas.addAll(others);
        LinearLayout panel = newPanel(true);
        contentContainer.addView(panel);
        if (style == Style.Alert) {
            gravity = Gravity.CENTER;
            lp.leftMargin = lp.rightMargin = dp(40);
            int count = datas.size() + (cancel == null ? 0 : 1);
            if (count <= 2) {
                LinearLayout row = new LinearLayout(context);
                if (cancel != null) {
                    row.addView(newButton(cancel, CANCELPOSITION), new LinearLayout.LayoutParams(0, dp(48), 1));
                }
                for (int i = 0; i < datas.size(); i++) {
                    if (row.getChildCount() > 0) {
                        row.addView(newLine(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    row.addView(newButton(datas.get(i), i), new LinearLayout.LayoutParams(0, dp(48), 1));
                }
                addWithLine(panel, row);
            } else {
                for (int i = 0; i < datas.size(); i++) {
                    addWithLine(panel, newButton(datas.get(i), i));
                }
                if (cancel != null) {
                    addWithLine(panel, newButton(cancel, CANCELPOSITION));
                }
            }
        } else {
            gravity = Gravity.BOTTOM;
            lp.leftMargin = lp.rightMargin = lp.bottomMargin = dp(10);
            for (int i = 0; i < datas.size(); i++) {
                addWithLine(panel, newButton(datas.get(i), i));
            }
            if (cancel != null) {
                LinearLayout cancelPanel = newPanel(false);
                cancelPanel.addView(newButton(cancel, CANCELPOSITION));
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cp.topMargin = dp(10);
                contentContainer.addView(cancelPanel, cp);
            }
        }
        lp.gravity = gravity;
        rootView.addView(contentContainer, lp);
    }

    /** A white panel, holding the title and the message when asked and when there are any. */
    private LinearLayout newPanel(boolean withTexts) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundResource(R.drawable.widget_alert_bg);
        if (withTexts) {
            if (title != null) {
                TextView tvTitle = newText(title, 18, "#333333");
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tvTitle.setPadding(dp(15), dp(20), dp(15), msg == null ? dp(20) : dp(5));
                panel.addView(tvTitle);
            }
            if (msg != null) {
                TextView tvMsg = newText(msg, 15, "#666666");
                tvMsg.setPadding(dp(15), title == null ? dp(20) : dp(5), dp(15), dp(20));
                panel.addView(tvMsg);
            }
        }
        return panel;
    }

    private TextView newButton(String text, final int position) {
        String color = position == CANCELPOSITION ? "#666666" : position < destructive.size() ? "#F93F25" : "#46A2E0";
        TextView button = newText(text, 17, color);
        button.setMinHeight(dp(48));
        button.setBackgroundResource(R.drawable.widget_alert_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        return button;
    }

    private TextView newText(String text, int sp, String color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.parseColor(color));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private View newLine() {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        return line;
    }

    private void addWithLine(LinearLayout panel, View child) {
        if (panel.getChildCount() > 0) {
            panel.addView(newLine(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        panel.addView(child);
    }

    private int dp(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public AlertView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    private boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView);
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
                AlertAnimateUtil.getAnimationResource(gravity, true)));
    }

    /**
     * Plays the out animation, then takes the view off the screen and tells the dismiss listener.
     */
    public void dismiss() {
        if (isDismissing || !isShowing()) {
            return;
        }
        isDismissing = true;
        Animation outAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
        contentContainer.startAnimation(outAnim);
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                isDismissing = false;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(AlertView.this);
                }
            }
        }, outAnim.getDuration());
    }
}
