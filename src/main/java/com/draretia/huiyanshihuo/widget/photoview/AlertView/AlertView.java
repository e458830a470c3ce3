/*
 * The constructor gathers the labels and builds the whole view tree once. show adds the dimmed
 * layer to the activity's content frame and animates the card in. dismiss animates the card out
 * and removes the layer after the animation's duration, and isDismissing guards that gap. The
 * context must be an Activity, and the alert can be shown again after it has been dismissed.
 */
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
 * 仿iOS的弹窗：an Alert in the middle of the screen, laid over the activity's content, its title
 * above one row of buttons. The destructive buttons come first, then the others, numbered 0, 1, ...
 * in that order. Any button calls the listener with its index and closes the view.
 */
public class AlertView {
    public enum Style {
        Alert
    }

    private final Context context;
    /**
     * Button labels in display order. A label's index here is the position passed to the listener.
     */
    private final List<String> datas = new ArrayList<String>();
    /**
     * Labels at indexes below this count are destructive and drawn red.
     */
    private final int destructiveCount;
    private final OnItemClickListener onItemClickListener;
    private ViewGroup decorView;
    private FrameLayout rootView;
    private LinearLayout contentContainer;
    /**
     * True from the start of the out animation until the layer is removed, so extra dismiss calls
     * in that time do nothing.
     */
    private boolean isDismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        if (destructive != null) {
            datas.addAll(Arrays.asList(destructive));
        }
        // Counted before the others are added, so it marks where they begin. For example, two
        // destructive labels and one other give a count of 2: positions 0 and 1 are red and
        // position 2 is blue.
        destructiveCount = datas.size();
        if (others != null) {
            datas.addAll(Arrays.asList(others));
        }
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        initViews(title);
    }

    private void initViews(String title) {
        // This cast throws ClassCastException unless the context is an Activity. The layer goes
        // into the content frame, not into the decor view itself.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = new FrameLayout(context);
        // Black at alpha 0x60, about 38% opaque.
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        // The dimmed layer takes every touch, so the screen below cannot be used while it shows.
        rootView.setClickable(true);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundResource(R.drawable.widget_alert_bg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The card is the full width less 40 dp on each side, and the CENTER gravity centres it
        // vertically.
        lp.leftMargin = lp.rightMargin = dp(40);
        // A null title leaves out both the title and its divider, so the card starts with the
        // button row.
        if (title != null) {
            TextView tvTitle = newText(title, 18, "#333333");
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setPadding(dp(15), dp(20), dp(15), dp(20));
            contentContainer.addView(tvTitle);
            contentContainer.addView(newLine(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < datas.size(); i++) {
            // A 1-pixel vertical divider goes between buttons, never before the first one.
            if (i > 0) {
                row.addView(newLine(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Width 0 with weight 1 gives each button an equal share of the row; three buttons
            // each take a third of what the dividers leave.
            row.addView(newButton(datas.get(i), i), new LinearLayout.LayoutParams(0, dp(48), 1));
        }
        contentContainer.addView(row);
        rootView.addView(contentContainer, lp);
    }

    private TextView newButton(String text, final int position) {
        TextView button = newText(text, 17, position < destructiveCount ? "#F93F25" : "#46A2E0");
        button.setMinHeight(dp(48));
        button.setBackgroundResource(R.drawable.widget_alert_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a click only closes the alert. The listener runs before
                // dismiss, while the alert is still attached.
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

    private int dp(int dp) {
        // Scales by density and rounds to the nearest pixel. For example, 15 dp at density 1.5
        // gives 22.5 + 0.5 = 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void show() {
        // A second show while attached is ignored, since adding a view that already has a parent
        // would throw.
        if (rootView.getParent() != null) {
            return;
        }
        decorView.addView(rootView);
        // Only the card animates in; the dimmed layer appears at once.
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
                AlertAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
    }

    /** Plays the out animation, then takes the view off the screen. */
    public void dismiss() {
        // Nothing happens while the out animation runs or when the alert is not attached.
        if (isDismissing || rootView.getParent() == null) {
            return;
        }
        isDismissing = true;
        Animation outAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(Gravity.CENTER, false));
        contentContainer.startAnimation(outAnim);
        // Removal waits for the out animation's duration so the card is seen leaving. isDismissing
        // is cleared only after the removal, which lets show run again later.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                isDismissing = false;
            }
        }, outAnim.getDuration());
    }
}
