/*
 * Backs a grid of check boxes for one attribute's values, keeping each value's checked state in
 * its AttrValues and redrawing from it after every click. Clicks go through onAttrClick. It
 * toggles the state and enforces single choice when asked. While isCan is set, it keeps values
 * that cannot be cancelled checked. It opens an input dialog when the value named "自定义" is picked.
 * The dialog inserts the typed value just before the last item and selects it, tagging it with
 * whatever setIdAndName last stored. getCheckList and setUncheck read and clear the selection.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SpecBaseAdapter extends BaseAdapter {
	private List<AttrValues> list = new ArrayList<AttrValues>();
	private LayoutInflater inflater;
	/**
	 * When true, values whose canCancel is 1 cannot be unchecked.
	 */
	private boolean isCan = false;
	private Dialog pd;
	private String attributeID;
	private String attributeName;
	private EditText editText;
	private Context context;
	/**
	 * When true, checking a value first unchecks every value in the list.
	 */
	private boolean isOnlyOneCheck;

	public SpecBaseAdapter(Context context, List<AttrValues> data) {
		this.context = context;
		list = data;
		inflater = LayoutInflater.from(context);
		initDialog();
	}

	public SpecBaseAdapter(Context context, List<AttrValues> data,
			boolean isOnlyOneCheck) {
		this.context = context;
		list = data;
		inflater = LayoutInflater.from(context);
		initDialog();
		// Set after initDialog, which does not read this flag, so the order is harmless.
		this.isOnlyOneCheck = isOnlyOneCheck;
	}

	public void setCan(boolean isCan) {
		this.isCan = isCan;
	}

	public void setIdAndName(String attributeID, String attributeName) {
		this.attributeID = attributeID;
		this.attributeName = attributeName;
	}

	public void updateList(List<AttrValues> data) {
		// Appends to the same list object given to the constructor, so the caller's list grows as
		// well.
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<AttrValues> getCheckList() {
		ArrayList<AttrValues> checklist = new ArrayList<AttrValues>();
		for (int i = 0; i < list.size(); i++) {
			AttrValues item = list.get(i);
			// Example: values with isCheck 1, 0, 1 give a two-item list holding the first and
			// third, in list order.
			if (item.getIsCheck() == 1) {
				checklist.add(item);
			}
		}
		return checklist;
	}

	public void setUncheck() {
		for (int i = 0; i < list.size(); i++) {
			AttrValues item = list.get(i);
			if (item.getIsCheck() == 1) {
				item.setIsCheck(0);
			}
		}
		notifyDataSetChanged();
	}

	public void initDialog() {
		pd = new Dialog(context, R.style.mydialog);
		View v = inflater.inflate(R.layout.standard_layout, null);
		editText = (EditText) v.findViewById(R.id.editText);
		v.findViewById(R.id.btn_yes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				for (int i = 0; i < list.size(); i++) {
					// Names are compared exactly with equals, and the duplicate check runs before
					// the empty check.
					if (list.get(i).getName().equals(name)) {
						CommonUtils.showToast(context, "该值已存在");
						return;
					}
				}
				if (!TextUtils.isEmpty(name)) {
					AttrValues av = new AttrValues("", name, false,
							attributeID, attributeName);
					// The new value goes just before the current last item. With four values it
					// lands at index 3, and the old last item moves to 4. The list must hold at
					// least one item here.
					list.add(getCount() - 1, av);
					notifyDataSetChanged();
					pd.dismiss();
					editText.setText("");
					// Selects the new value through the same path as a tap, so single choice and
					// the tree listener apply to it too.
					onAttrClick(av);
				}
			}
		});
		v.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pd.dismiss();
			}
		});
		pd.setContentView(v);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder vh = null;
		if (view == null) {

			view = inflater.inflate(R.layout.item_standard_gv1, null);

			vh = new ViewHolder();
			vh.cb = (CheckBox) view.findViewById(R.id.cb_standard);
			// The CheckBox flips its own state on click. onAttrClick then sets the model, and the
			// redraw makes the box match it, which is how a refused uncheck snaps back.
			vh.cb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AttrValues item = (AttrValues) v.getTag();
					onAttrClick(item);
				}
			});
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		AttrValues entity = list.get(position);
		// The tag is reset on every bind so a recycled box acts on the value it now shows.
		vh.cb.setTag(entity);
		vh.cb.setText(entity.getName());
		if (entity.getIsCheck() == 1) {
			vh.cb.setChecked(true);
		} else {
			vh.cb.setChecked(false);
		}

		return view;
	}

	private OnTreeCheckBoxListener onTreeCheckBoxListener;

	public interface OnTreeCheckBoxListener {
		public void onTreeCheckBoxListener();
	}

	public void setOnTreeCheckBoxListener(
			OnTreeCheckBoxListener onTreeCheckBoxListener) {
		this.onTreeCheckBoxListener = onTreeCheckBoxListener;
	}

	private void onAttrClick(AttrValues item) {
		// The "自定义" entry is never left checked. It is reset and redrawn, and the input dialog
		// opens instead.
		if (item.getName().equals("自定义")) {
			item.setIsCheck(0);
			notifyDataSetInvalidated();
			pd.show();
			return;
		} else {
			if (isCan) {
				// Values with canCancel 1 are forced back to checked with a toast, whatever their
				// previous state.
				if (item.getCanCancel() == 1) {
					CommonUtils.showMyToast(context, "已存在规格不能删除");
					item.setIsCheck(1);
				} else {
					if (item.getIsCheck() == 1) {
						item.setIsCheck(0);
					} else {
						if (isOnlyOneCheck) {
							for (int i = 0; i < list.size(); i++) {
								list.get(i).setIsCheck(0);
							}
						}
						// The listener fires before the clicked value is marked, so at that moment
						// it still reads as unchecked.
						if (onTreeCheckBoxListener != null) {
							onTreeCheckBoxListener.onTreeCheckBoxListener();
						}
						item.setIsCheck(1);
					}
				}

			} else {
				if (item.getIsCheck() == 1) {
					item.setIsCheck(0);
				} else {
					if (isOnlyOneCheck) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setIsCheck(0);
						}
					}
					// Same order as the isCan branch: other values are cleared, the listener runs,
					// and only then is the clicked value checked.
					if (onTreeCheckBoxListener != null) {
						onTreeCheckBoxListener.onTreeCheckBoxListener();
					}
					item.setIsCheck(1);
				}
			}
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		private CheckBox cb;
	}
}
