/*
 * Edits quantity price tiers on one tab and per-spec stock rows on another, switched by a radio
 * group. The tiers live in a local list capped at three rows, with add and swipe-to-delete. The
 * stock rows come from the standard argument and show a running total. Batch values arrive through
 * piliangSet, and a batch button hands control back to the host through OnBatchDoListener. Save
 * checks both lists, writes them into the host activity's intent and finishes it with the
 * edit-stock-count result code.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.adapter.EditStockCountAdapter;
import com.draretia.huiyanshihuo.home.adapter.NoPriceCountAdapter;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.push.KeyConstant;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class FirstFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.lv)
	private SwipeMenuListView lv;
	@ViewInject(R.id.lv2)
	private ListView lv2;
	@ViewInject(R.id.btnlayout)
	private LinearLayout btnlayout;
	@ViewInject(R.id.btnlayout2)
	private LinearLayout btnlayout2;
	@ViewInject(R.id.tv_add)
	private TextView tv_add;
	@ViewInject(R.id.tv_totalCount)
	private TextView tv_totalCount;

	/**
	 * Adapter over the tier list; adapter2 below is over the stock rows.
	 */
	private EditStockCountAdapter adapter;
	private ArrayList<AutoGe> list;
	private NoPriceCountAdapter adapter2;
	private ArrayList<StockCountEntity> list2;
	private OnBatchDoListener onBatchDoListener;
	private String unit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<AutoGe> editlist1 = getArguments().getParcelableArrayList(
				"priceQujian");
		// Works on a copy of the incoming tiers and keeps at least one, possibly blank, tier. Save
		// rejects a blank tier, so the user has to fill it in. The copy is made once: switching back
		// from pricing by spec re-creates this fragment, and the tiers added or deleted are kept.
		if (list == null) {
			list = new ArrayList<AutoGe>();
			if (editlist1 != null) {
				list.addAll(editlist1);
			}
			if (list.size() == 0) {
				list.add(new AutoGe());
			}
		}
		adapter = new EditStockCountAdapter(list, getActivity());
		list2 = getArguments().getParcelableArrayList("standard");
		adapter2 = new NoPriceCountAdapter(getActivity(), list2);
		// Keeps the total label in step with edits made inside the stock-row adapter.
		adapter2.setChangeListener(new NoPriceCountAdapter.OnChangeListener() {
			
			@Override
			public void onChange() {
				tv_totalCount.setText(adapter2.getTotalCount()+"件");
			}
		});
		unit = getArguments().getString("unit");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_first, null);
		ViewUtils.inject(this, view);
		lv.setAdapter(adapter);
		// The unit is only passed on when present, so an empty or absent unit leaves the adapter's
		// own default in place.
		if (!TextUtils.isEmpty(unit)) {
			adapter.setUnit(unit);
		}

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(150);
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		lv.setMenuCreator(creator);
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Moves focus off any row being edited before that row is removed.
				lv.requestFocus();
				lv.clearFocus();
				AutoGe item = list.get(position);
				list.remove(item);
				// Deleting the only tier leaves one blank tier in its place.
				if (list.size() == 0) {
					list.add(new AutoGe());
				}
				adapter.notifyDataSetChanged();

				// The add button is grey only while three tiers exist; any deletion below that
				// turns it blue again.
				if (list.size() == 3) {
					tv_add.setBackgroundColor(Color.parseColor("#BFBFBF"));
				} else {
					tv_add.setBackgroundColor(Color.parseColor("#46A2E0"));
				}
				return false;
			}
		});

		lv2.setAdapter(adapter2);
		tv_totalCount.setText(adapter2.getTotalCount() + "件");

		radioGroup.setOnCheckedChangeListener(this);
		// Clicking the first radio button checks it, so the tier tab is shown when the view opens.
		radioGroup.getChildAt(0).performClick();

		return view;
	}

	@OnClick({ R.id.tv_next, R.id.tv_add, R.id.btn_save, R.id.btn_batchDo })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			radioGroup.getChildAt(1).performClick();
			break;
		case R.id.tv_add:
			// At most three tiers are allowed; the button is greyed again in case its colour is
			// stale.
			if (list.size() == 3) {
				tv_add.setBackgroundColor(Color.parseColor("#BFBFBF"));
				return;
			}
			// A new tier is allowed only when every existing tier has a nonzero start quantity and
			// price. For example, tiers of 10 at 5.0 and 0 at 4.5 block adding.
			for (int i = 0; i < list.size(); i++) {
				AutoGe item = list.get(i);
				if (item.getStartQuantity() == 0 || item.getPrice() == 0) {
					CommonUtils.showMyToast(getActivity(), "请完善已有的数据");
					return;
				}
			}

			list.add(new AutoGe());
			adapter.notifyDataSetChanged();
			if (list.size() == 3) {
				tv_add.setBackgroundColor(Color.parseColor("#BFBFBF"));
			}
			break;
		case R.id.btn_save:
			save();
			break;
		case R.id.btn_batchDo:
			if (onBatchDoListener != null) {
				onBatchDoListener.onBatchDo();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the checked id from the group itself. rb1 shows the tiers and their buttons, rb2
		// the stock rows and theirs.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.rb1:
			lv.setVisibility(View.VISIBLE);
			btnlayout.setVisibility(View.VISIBLE);
			// btnlayout2 is set INVISIBLE rather than GONE here, so it keeps its space on the tier
			// tab.
			btnlayout2.setVisibility(View.INVISIBLE);
			lv2.setVisibility(View.GONE);
			break;
		case R.id.rb2:
			lv.setVisibility(View.GONE);
			btnlayout.setVisibility(View.GONE);
			btnlayout2.setVisibility(View.VISIBLE);
			lv2.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Applies one batch entry to every stock row, skipping fields that are zero or, for the cargo
	 * number, empty. It does nothing until the stock list has been read in onCreate.
	 */
	public void piliangSet(int count, double price, double retailPrice,
			String cargoNumber) {
		if (list2 != null) {
			for (int i = 0; i < list2.size(); i++) {
				StockCountEntity item = list2.get(i);
				if (count != 0) {
					item.setCount(count);
				}
				if (price != 0) {
					item.setPifaPrice(price);
				}
				if (retailPrice != 0) {
					item.setRetailPrice(retailPrice);
				}
				if (!TextUtils.isEmpty(cargoNumber)) {
					item.setCargoNumber(cargoNumber);
				}
			}
			adapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Refreshes both lists after their rows were changed elsewhere, such as new cargo numbers set
	 * by the host.
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
	}

	private void save() {
		// 第一个从0开始
		for (int i = 0; i < list.size(); i++) {
			// Tiers are checked first, and the first incomplete one stops saving. The message
			// numbers rows from 1, so index 0 is reported as row 1.
			AutoGe auto = list.get(i);
			if (auto.getStartQuantity() == 0 || auto.getPrice() == 0) {
				CommonUtils.showMyToast(getActivity(), "价格区间" + "第" + (i + 1)
						+ "行" + "数量或价格未完整");
				return;
			}
		}
		for (int i = 0; i < list2.size(); i++) {
			StockCountEntity item = list2.get(i);
			// A stock row with count 0 also blocks saving.
			if (item.getCount() == 0) {
				CommonUtils.showMyToast(getActivity(), "库存明细" + "第" + (i + 1)
						+ "行数量未填写");
				return;
			}
		}

		// 返回数据,关闭页面

		Intent data = getActivity().getIntent();
		// Results go back in the intent that started the host activity, which is then returned as
		// the result.
		data.putParcelableArrayListExtra("priceQujian", list);
		data.putParcelableArrayListExtra("stockMingxi", list2);
		if (list != null && list.size() > 0) {
			// The first tier's start quantity becomes the minimum order count; tiers starting at
			// 10 and 50 give minCount 10.
			data.putExtra("minCount", list.get(0).getStartQuantity());
		}
		getActivity().setResult(KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE, data);
		getActivity().finish();
	}
	
	public void setOnBatchDoListener(OnBatchDoListener onBatchDoListener) {
		this.onBatchDoListener = onBatchDoListener;
	}

	/**
	 * Implemented by the host to open the batch screen.
	 */
	public interface OnBatchDoListener {
		public void onBatchDo();
	}
}
