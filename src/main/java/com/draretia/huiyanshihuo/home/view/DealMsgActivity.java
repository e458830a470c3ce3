/*
 * Lets the user choose an online-order option, kept to one of two mutually exclusive checkboxes,
 * and a unit of measure typed in or picked from a wheel in a bottom popup. Incoming "support" and
 * "unit" extras prefill the screen, and confirm returns both as string extras on the launching
 * intent with DEAL_SERVICE_RESULT_CODE. The popup is built once in onCreate, and its buttons route
 * to the same onClick as the screen's own buttons.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.push.KeyConstant;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.widget.photoview.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;
import java.util.List;

public class DealMsgActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Shown in the wheel in this order; Arrays.asList gives a fixed-size list over this array.
	 */
	private static final String[] units = new String[] { "个", "套", "件", "把",
			"片", "组", "盒" };

	@ViewInject(value = R.id.cb_support)
	private CheckBox cb_support;

	@ViewInject(value = R.id.cb_notSupport)
	private CheckBox cb_notSupport;

	@ViewInject(value = R.id.et_unit)
	private EditText et_unit;

	@ViewInject(value = R.id.tv_choseUnit)
	private TextView tv_choseUnit;

	@ViewInject(value = R.id.tv_onlineOrderText)
	private TextView tv_onlineOrderText;

	@ViewInject(value = R.id.tv_unitText)
	private TextView tv_unitText;

	private Intent intent;
	// 计量单位选择器
	private PopupWindow kdPopup;
	private WheelView kdWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_msg);

		ViewUtils.inject(this);

		intent = getIntent();

		String support = getIntent().getStringExtra("support");
		String unit = getIntent().getStringExtra("unit");

		// Absent or empty support checks the first box; a value other than "1" or "2" leaves both
		// unchecked, which confirm later refuses.
		if (!TextUtils.isEmpty(support)) {
			if ("1".equals(support)) {
				cb_support.setChecked(true);
			} else if ("2".equals(support)) {
				cb_notSupport.setChecked(true);
			}
		} else {
			cb_support.setChecked(true);
		}
		if (!TextUtils.isEmpty(unit)) {
			et_unit.setText(unit);
		}

		tv_onlineOrderText.setText(CommonUtils.change("网上订购*", 0, 4, "#5E5E5E"));
		tv_unitText.setText(CommonUtils.change("计量单位*", 0, 4, "#5E5E5E"));

		// The checkbox listeners are attached after the prefill, so setting the boxes above does
		// not run onCheckedChanged.
		jiliangDanwei();
		cb_support.setOnCheckedChangeListener(this);
		cb_notSupport.setOnCheckedChangeListener(this);
	}

	/**
	 * Must run before tv_choseUnit can be tapped, since that click shows kdPopup without a null
	 * check.
	 */
	private void jiliangDanwei() {
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.popup_kd_service, null);

		// The true argument makes the popup focusable.
		kdPopup = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		kdWv = (WheelView) popupWindow_view.findViewById(R.id.main_wv);
		popupWindow_view.findViewById(R.id.btn_kdcancel).setOnClickListener(
				this);
		popupWindow_view.findViewById(R.id.btn_kdConfirm).setOnClickListener(
				this);

		// 设置滚动的样式
		kdWv.setOffset(1);
		List<String> items = Arrays.asList(units);

		kdWv.setItems(items);

		// A non-null background lets the popup close on a touch outside it or the back key on
		// older Android releases.
		kdPopup.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	@OnClick(value = { R.id.back, R.id.tv_choseUnit, R.id.btn_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_choseUnit:
			// Anchored to the bottom of the R.id.main view at full width.
			kdPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_confirm:
			String unit = et_unit.getText().toString();
			// The option is checked before the unit; any typed text is accepted as the unit, not
			// only entries from units.
			if (!cb_support.isChecked() && !cb_notSupport.isChecked()) {
				CommonUtils.showMyToast(activity, "请选择网上订购类型");
			} else if (TextUtils.isEmpty(unit)) {
				CommonUtils.showMyToast(activity, "请输入计量单位");
			} else {
				// Writes "1" or "2", the same values onCreate reads, so this result can prefill
				// the screen when it is opened again.
				if (cb_support.isChecked()) {
					intent.putExtra("support", "1");
				} else if (cb_notSupport.isChecked()) {
					intent.putExtra("support", "2");
				}
				intent.putExtra("unit", unit);
				setResult(KeyConstant.DEAL_SERVICE_RESULT_CODE, intent);
				finish();
			}
			break;
		case R.id.btn_kdcancel:
			if (kdPopup != null) {
				kdPopup.dismiss();
			}
			break;
		case R.id.btn_kdConfirm:
			if (kdPopup != null) {
				kdPopup.dismiss();
			}
			// Copies the wheel's current item over anything typed; the user must still press
			// confirm to return it.
			et_unit.setText(kdWv.getSeletedItem());
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_support:
			if (isChecked) {
				cb_notSupport.setChecked(false);
			}
			break;
		case R.id.cb_notSupport:
			if (isChecked) {
				cb_support.setChecked(false);
			}
			break;
		}
	}
}
