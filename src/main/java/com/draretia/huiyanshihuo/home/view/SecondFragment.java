/*
 * Edits a list of StockCountEntity rows and a minimum order count, both taken from the fragment
 * arguments, and returns them to the host activity. onCreate builds the adapter, whose change
 * callback refreshes the total count label. onCreateView binds the views. piliangSet applies batch
 * values to every row. The save button validates the rows and finishes the activity with a result,
 * while the batch button hands off to a listener set by the host.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.adapter.MyStockCountAdapter;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.push.KeyConstant;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class SecondFragment  extends Fragment {
	private ArrayList<StockCountEntity> list;
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.tv_totalCount)
	private TextView tv_totalCount;

	int minCount;
	@ViewInject(R.id.et_minCount)
	private EditText et_minCount;

	private MyStockCountAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the arguments hold no "standard" list, list is null. piliangSet guards against that,
		// but the save loop does not.
		list=getArguments().getParcelableArrayList("standard");
		minCount=getArguments().getInt("minCount");
		
		adapter=new MyStockCountAdapter(getActivity(), list);
		adapter.setChangeListener(new MyStockCountAdapter.OnChangeListener() {

			@Override
			public void onChange() {
				// This writes to a view injected in onCreateView, so changes reported before the
				// view exists would hit a null label.
				tv_totalCount.setText(adapter.getTotalCount()+"件");
			}
		});
	}
	
	/**
	 * A zero or empty argument leaves that field unchanged. For example, calling it with count 0,
	 * pifaPrice 12.5, retailPrice 0 and an empty cargoNumber sets only the wholesale price on
	 * every row.
	 */
	public void piliangSet(int count, double pifaPrice, double retailPrice,String cargoNumber) {
		if(list!=null){
			for (int i = 0; i < list.size(); i++) {
				StockCountEntity entity=list.get(i);
				if(count!=0)
					entity.setCount(count);
				if(pifaPrice!=0)
					entity.setPifaPrice(pifaPrice);
				if(retailPrice!=0)
					entity.setRetailPrice(retailPrice);
				if(!TextUtils.isEmpty(cargoNumber))
					entity.setCargoNumber(cargoNumber);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_second, null);
		ViewUtils.inject(this, view);
		lv.setAdapter(adapter);
		tv_totalCount.setText(adapter.getTotalCount()+"件");
		et_minCount.setText(String.valueOf(minCount));
		
		return view;
	}

	@OnClick({ R.id.btn_save, R.id.btn_batchDo })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// 检查每行数量和价格是否完整
			for (int i = 0; i < list.size(); i++) {
				StockCountEntity entity = list.get(i);
				// Saving stops at the first row whose count or wholesale price is 0 and reports
				// its 1-based row number. Retail price is not checked.
				if (entity.getCount() == 0|| entity.getPifaPrice()==0) {
					CommonUtils.showMyToast(getActivity(), "第"+(i+1)+"行数量或价格未完整");
					return;
				}
			}
			
			// This local minCount shadows the field. A blank or non-numeric entry throws and shows
			// the "enter a value" toast, and a value of 0 or below is rejected.
			int minCount=0;
			try {
				minCount=Integer.valueOf(et_minCount.getText().toString());
				if(minCount<=0){
					CommonUtils.showMyToast(getActivity(), "起订量必须>0");
					return;
				}
			} catch (Exception e) {
				CommonUtils.showMyToast(getActivity(), "请输入起订量");
				return;
			}
			
			// The activity's own launching intent is reused as the result, carrying the edited
			// list under "batch" and the new minCount.
			Intent intent = getActivity().getIntent();
			intent.putParcelableArrayListExtra("batch", list);
			intent.putExtra("minCount", minCount);
			getActivity().setResult(KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE2, intent);
			getActivity().finish();
			break;
		case R.id.btn_batchDo:
			// 批量设置
			if (onBatchDoListener != null) {
				onBatchDoListener.onBatchDo();
			}
			break;
		default:
			break;
		}
	}
	
	public interface OnBatchDoListener {
		public void onBatchDo();
	}

	private OnBatchDoListener onBatchDoListener;

	public void setOnBatchDoListener(OnBatchDoListener onBatchDoListener) {
		this.onBatchDoListener = onBatchDoListener;
	}
}
