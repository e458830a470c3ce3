/*
 * Binds a list of Property items to form rows of two kinds. Properties with no preset values get a
 * text field, and the typed text is written back into the item as its checked value. Properties
 * with preset values get a tappable label whose clicks go to the caller's listener, with the row
 * position as the tag. The last touched text field's position is kept in index, so focus returns
 * to that row after views are recycled. setEdit takes effect on the next bind, because getView
 * reads the flag each time.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义属性的适配器
 * 
 */
public class PropertyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Property> list = new ArrayList<Property>();
	private View.OnClickListener listener;
	/**
	 * When true, the text field of the property named "货号" is disabled.
	 */
	private boolean isEdit;
	/**
	 * Position of the text field last touched, or -1 before any touch.
	 */
	private int index = -1;
	public PropertyAdapter(Context context, List<Property> list,
			View.OnClickListener listener) {
		super();
		this.list = list;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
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
	/**
	 * 返回 类型的总数
	 */
	@Override
	public int getViewTypeCount() {
		// Must match getItemViewType, which returns only 0 or 1.
		return 2;
	}

	/**
	 * 根据位置返回实体对象在类型数组中的索引位置
	 */
	@Override
	public int getItemViewType(int position) {
		Property item = (Property) getItem(position);
		// Example: a property with three preset values gets type 1, a label row. One whose value
		// list is null or empty gets type 0, a text field row.
		if(item.getAttrValues() != null && item.getAttrValues().size()>0){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (type == 0) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_property1, null);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_red = (TextView) convertView
						.findViewById(R.id.tv_red);
				holder.et_content = (EditText) convertView
						.findViewById(R.id.et_content);
				// The watcher is attached once per inflated view but reads the field's tag on
				// every change, so it follows whichever position the recycled view now shows.
				holder.et_content.addTextChangedListener(new TextChangedListener(holder));
				holder.et_content.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the EditText still handle the touch and take focus.
						index = (Integer) v.getTag();
						return false;
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Property property = list.get(position);
			// The tag must be set before setText below. setText fires the watcher, which writes
			// the shown text into the item at this tag, so a stale tag would write into another
			// item.
			holder.et_content.setTag(position);
			holder.tv_type.setText(property.getName()+"：");
			if(property.isRequired()){
				holder.tv_red.setVisibility(View.VISIBLE);
			}else{
				holder.tv_red.setVisibility(View.GONE);
			}
			if(isEdit && "货号".equals(property.getName())){
				holder.et_content.setEnabled(false);
			}else{
				holder.et_content.setEnabled(true);
			}
			// Focus is cleared on every bind and restored only on the touched row, so a recycled
			// field does not keep focus for an item it no longer shows.
			holder.et_content.clearFocus();
			if(index != -1 && index == position){
				holder.et_content.requestFocus();
			}
			AttrValues attrValues = property.getCheckAttrValues();
			if(attrValues == null || TextUtils.isEmpty(attrValues.getName())){
				holder.et_content.setText("");
			}else{
				holder.et_content.setText(attrValues.getName());
			}
		}else{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_property2, null);
				holder = new ViewHolder();
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_red = (TextView) convertView
						.findViewById(R.id.tv_red);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				// The caller's listener reads this view's tag to learn the clicked position.
				holder.tv_content.setOnClickListener(listener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Property property = list.get(position);
			holder.tv_content.setTag(position);
			holder.tv_type.setText(property.getName()+"：");
			if(property.isRequired()){
				holder.tv_red.setVisibility(View.VISIBLE);
			}else{
				holder.tv_red.setVisibility(View.GONE);
			}
			AttrValues attrValues = property.getCheckAttrValues();
			if(attrValues == null || TextUtils.isEmpty(attrValues.getName())){
				// Both branches set the colour, so a recycled row never keeps the other state's
				// colour.
				holder.tv_content.setText("请输入");
				holder.tv_content.setTextColor(Color.parseColor("#919191"));
			}else{
				holder.tv_content.setText(attrValues.getName());
				holder.tv_content.setTextColor(Color.BLACK);
			}
		}
		return convertView;
	}
	class ViewHolder{
		TextView tv_type;
		TextView tv_red;
		TextView tv_content;
		EditText et_content;
	}
	public class TextChangedListener implements TextWatcher {
		public ViewHolder holder;
		public TextChangedListener(ViewHolder holder) {
			this.holder = holder;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			if (holder != null) {
				int index = (Integer) holder.et_content.getTag();
				// The item's checked value becomes a new AttrValues holding exactly the current
				// text.
				list.get(index).setCheckAttrValues(new AttrValues(s.toString()));
			}
		}
	}
}
