/*
 * Hosts the stock-count editor, which prices either by quantity tiers (FirstFragment) or by spec
 * (SecondFragment) and swaps the two in one container. Intent extras are read once in onCreate.
 * Each time a fragment is swapped in, those extras are handed to it as arguments. A popup anchored
 * on the type label picks the mode. Either fragment can launch a batch screen, and the count,
 * prices and cargo number it returns go to the visible fragment at once, or are held until the
 * other fragment is next shown.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Random;

public class EditStockCountActivity extends BaseActivity {

	private Activity activity;
	@ViewInject(R.id.tv_type)
	private TextView tv_type;
	private PopupWindow popupWindow;

	private FirstFragment firstFragment;
	private SecondFragment secondFragment;
	private int index;
	/**
	 * Pending-batch flags: each is set when a batch result arrives while that fragment is hidden,
	 * and cleared once setFragment applies the stored values to it.
	 */
	private boolean isFirst, isSecond;

	private boolean isRuleSpec;
	private String jiliangUnit;
	private ArrayList<StockCountEntity> list;

	/**
	 * Last values returned by the batch screen, kept so a hidden fragment can receive them later.
	 */
	private int count;
	private double price, retailPrice;
	private String cargoNumber;

	private ArrayList<AutoGe> editlist1;
	private int minCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_stock_count);
		ViewUtils.inject(this);
		activity = this;
		isRuleSpec = getIntent().getBooleanExtra("isRuleSpec", false);
		jiliangUnit = getIntent().getStringExtra("unit");
		list = getIntent().getParcelableArrayListExtra("standard");
		editlist1 = getIntent().getParcelableArrayListExtra("priceQujian");
		minCount = getIntent().getIntExtra("minCount", 0);

		firstFragment = new FirstFragment();
		firstFragment.setOnBatchDoListener(new FirstFragment.OnBatchDoListener() {

			@Override
			public void onBatchDo() {
				doBatch();
			}
		});
		secondFragment = new SecondFragment();
		secondFragment.setOnBatchDoListener(new SecondFragment.OnBatchDoListener() {

			@Override
			public void onBatchDo() {
				doBatch();
			}
		});

		// Quantity-tier mode (1) is the starting page; 2 means pricing by spec.
		index = 1;
		setFragment();

		preStoreWindow();
	}

	/**
	 * Replaces the container's content with the fragment chosen by index and gives it fresh
	 * arguments built from the activity's extras. Only the spec page gets isRuleSpec, and only the
	 * tier page gets the tiers and unit. Any pending batch values are applied before the commit.
	 */
	private void setFragment() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		switch (index) {
		case 1:
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("standard", list);
			bundle.putParcelableArrayList("priceQujian", editlist1);
			bundle.putString("unit", jiliangUnit);
			bundle.putInt("minCount", minCount);
			firstFragment.setArguments(bundle);
			trans.replace(R.id.layout, firstFragment);

			if (isFirst) {
				isFirst = false;
				firstFragment.piliangSet(count, price, retailPrice, cargoNumber);
			}

			break;
		case 2:
			Bundle bundle2 = new Bundle();
			bundle2.putParcelableArrayList("standard", list);
			bundle2.putBoolean("isRuleSpec", isRuleSpec);
			bundle2.putInt("minCount", minCount);
			secondFragment.setArguments(bundle2);
			trans.replace(R.id.layout, secondFragment);

			if (isSecond) {
				isSecond = false;
				secondFragment.piliangSet(count, price, retailPrice, cargoNumber);
			}

			break;
		default:
			break;
		}
		trans.commit();
	}

	@OnClick({ R.id.back, R.id.tv_type, R.id.iv_help })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_type:
			popupWindow.showAsDropDown(tv_type);
			break;
		case R.id.iv_help:
			startActivity(new Intent(activity, EditStoreCountHelpActivity.class));
			break;
		}
	}

	/**
	 * Request code 100 is what onActivityResult matches to recognise the batch result.
	 */
	private void doBatch() {
		Intent intent = new Intent(activity, BatchDoActivity.class);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// Only result code 101 carries batch values. Missing extras read as 0 or null, which
			// piliangSet treats as leave unchanged: count 5 with price 0 sets every row's count to
			// 5 and keeps its prices.
			if (resultCode == 101) {
				count = data.getIntExtra("count", 0);
				price = data.getDoubleExtra("price", 0);
				retailPrice = data.getDoubleExtra("retailPrice", 0);
				cargoNumber = data.getStringExtra("cargoNumber");
				// Each fragment is updated now if it is visible; otherwise it is flagged, so
				// setFragment applies the values the next time it is shown.
				if (firstFragment.isVisible()) {
					firstFragment.piliangSet(count, price, retailPrice, cargoNumber);
				} else {
					isFirst = true;
				}
				if (secondFragment.isVisible()) {
					secondFragment.piliangSet(count, price, retailPrice, cargoNumber);
				} else {
					isSecond = true;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the mode-choice popup once; the same window is shown again each time the type label
	 * is tapped.
	 */
	private void preStoreWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_baojia_way, null);
		TextView tv_productCount = (TextView) view
				.findViewById(R.id.tv_productCount);
		TextView tv_productGuige = (TextView) view
				.findViewById(R.id.tv_productGuige);
		tv_productCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_type.setText("按产品数量报价 >");
				popupWindow.dismiss();
				if (index != 1) {
					index = 1;
					setFragment();
				}
			}
		});
		tv_productGuige.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				// Spec pricing is refused for regular-spec items, and index stays unchanged, so
				// the current page is kept.
				if (isRuleSpec) {
					CommonUtils
							.showMyToast(activity, "常规规格不支持规格报价！");
				} else {
					if (index != 2) {
						tv_type.setText("按产品规格报价 >");
						index = 2;
						setFragment();
					}
				}
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The window is focusable, so it takes input and can be closed without picking an option.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onEventMainThread(Message msg) {
		super.onEventMainThread(msg);
		if (msg != null) {
			switch (msg.what) {
			// Event 10 gives every spec row a new random 9-digit cargo number, then refreshes
			// whichever fragments are visible.
			case 10:
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCargoNumber(getRandomString(9));
				}
				if (firstFragment.isVisible()) {
					firstFragment.notifyDataSetChanged();
				}
				if (secondFragment.isVisible()) {
					secondFragment.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/** 产生一个指定长度的随机字符串 */
	private String getRandomString(int length) {
		// Each character is a decimal digit from nextInt(10). Leading zeros are kept because the
		// result is text, so length 9 can yield a value such as 048215937.
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(10);
			sb.append(String.valueOf(number));
		}
		return sb.toString();
	}
}
