/*
 * Shows goods waiting to be sold as list rows, each with image, name, price, creation time, stock
 * and a star rating. Each row's views are found once and reused through a ViewHolder. The sync
 * listener from setSyncToAlilistener is attached only when a row is first inflated, so it must be
 * set before the list first draws. On every bind the sync button's tag is set to the row's
 * NewGoodsModel, so the listener can tell which goods was clicked.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.NewGoodsModel;
import com.draretia.huiyanshihuo.util.ImageLoaderUtils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 待售的list的适配器
 * 
 */
public class SaleListAdapter extends BaseAdapter{
	private List<NewGoodsModel> list = new ArrayList<NewGoodsModel>();
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private OnClickListener syncToAlilistener;
	public SaleListAdapter(Context context, List<NewGoodsModel> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
	}
	public void setSyncToAlilistener(OnClickListener syncToAlilistener) {
		this.syncToAlilistener = syncToAlilistener;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_salelist_layout, null);
			holder.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
			holder.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.tv_change_time = (TextView) convertView.findViewById(R.id.tv_change_time);
			holder.btn_syncTo1688 = (TextView) convertView.findViewById(R.id.btn_syncTo1688);
			holder.ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
			holder.ll_rating = (LinearLayout) convertView.findViewById(R.id.ll_rating);
			// Rows inflated while the listener is still null keep no click listener, even if one
			// is set later.
			if(syncToAlilistener != null){
				holder.btn_syncTo1688.setOnClickListener(syncToAlilistener);
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewGoodsModel newGoodsModel = list.get(position);
		// Reset on every bind so a recycled button refers to the goods it now shows.
		holder.btn_syncTo1688.setTag(newGoodsModel);
		holder.setData(newGoodsModel);
		return convertView;
	}
	class ViewHolder{
		ImageView iv_good;
		TextView tv_goodName;
		TextView tv_stock;
		TextView tv_price;
		TextView tv_create_time;
		TextView tv_change_time;
		TextView btn_syncTo1688;
		LinearLayout ll_star;
		LinearLayout ll_rating;
		private void setData(NewGoodsModel goods) {
			// A null model leaves the row exactly as it was last bound.
			if(goods != null){
				// Every field is set, blank when the value is empty, so a recycled row shows none
				// of an earlier item's.
				if(!TextUtils.isEmpty(goods.getImagePath())){
					ImageLoaderUtils.displayFromHttp(goods.getImagePath(), iv_good);
				}else{
					// Cancelling stops a pending download for an earlier item from landing on this
					// recycled image after the placeholder is set.
					ImageLoader.getInstance().cancelDisplayTask(iv_good);
					iv_good.setImageResource(R.drawable.index_zhanweitu);
				}
				if(!TextUtils.isEmpty(goods.getSubject())){
					tv_goodName.setText("名称："+goods.getSubject());
				}else{
					tv_goodName.setText("名称：");
				}
				if(!TextUtils.isEmpty(goods.getPrice())){
					tv_price.setText("价格："+goods.getPrice());
				}else{
					tv_price.setText("价格："+"");
				}
				if(!TextUtils.isEmpty(goods.getCreateTime())){
					tv_create_time.setText("创建时间："+goods.getCreateTime());
				}else{
					tv_create_time.setText("创建时间：");
				}
				for (int i = 0; i < ll_star.getChildCount(); i++) {
					// Each child's background level is (qualityLevel − i) × 10. With quality 3,
					// the first four children get 30, 20, 10 and 0, and any later children get
					// negative levels.
					ll_star.getChildAt(i).getBackground().setLevel((goods.getQualityLevel() - i) * 10);  //设置星级
				}
				// These three views are made visible on every bind whenever a model is given.
				ll_rating.setVisibility(View.VISIBLE);
				tv_stock.setVisibility(View.VISIBLE);
				btn_syncTo1688.setVisibility(View.VISIBLE);
				tv_stock.setText("库存："+goods.getStock());
			}
		}
	}
}
