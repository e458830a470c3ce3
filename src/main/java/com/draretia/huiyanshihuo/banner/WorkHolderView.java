/*
 * Shows a banner page as a grid of icons. createView inflates the grid. UpdateUI, called after it,
 * sets an adapter that draws each Icon's image resource and text into a cell. It also installs a
 * click listener that reports the clicked icon's resource id to the OnGridClick given at
 * construction.
 */
package com.draretia.huiyanshihuo.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.banner.model.Icon;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ViewHolder;

import java.util.List;

public class WorkHolderView implements Holder<List<Icon>> {
	private GridView view;
	private OnGridClick mOnGridClick;
	
	
	public WorkHolderView(OnGridClick mOnGridClick) {
		super();
		this.mOnGridClick = mOnGridClick;
	}

	@Override
	@SuppressLint("InflateParams") 
	public View createView(Context context) {
		view = (GridView) LayoutInflater.from(context).inflate(R.layout.viewpager_one, null);
		return view;
	}
	@Override
	public void UpdateUI(Context context, int position, List<Icon> icons) {
		final CommonAdapter<Icon> adapter = new CommonAdapter<Icon>(context, icons, R.layout.grid_item) {
			
			@Override
			public void convert(ViewHolder helper, Icon item) {
				helper.setImageResource(R.id.image, item.getIcon());
				helper.setText(R.id.text, item.getText());
			}
		};
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Icon icon = (Icon) adapter.getItem(position);
				// The drawable resource id is the only identifier passed on, so the callback
				// cannot tell apart two icons that share an image.
				mOnGridClick.onclick(icon.getIcon());
			}
		});
	}
	public interface OnGridClick{
		void onclick(int resId);
	}
}
