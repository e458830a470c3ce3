/*
 * Binds a list of NewGoodsModel goods to recycled list rows showing image, name, price, a time
 * line, stars and stock. getView inflates a row only when no view is given to recycle, caches its
 * children in a ViewHolder kept as the row tag, and on every call re-tags the two clickable views
 * with the current model before setData fills the row. All rows share the two click listeners,
 * which find the clicked item from the view's tag. The listeners are attached only when a row is
 * inflated, so their setters must run before the list first builds rows.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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

public class GoodsManageAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this default with the caller's own list, not a copy, so later
	 * changes to that list show after notifyDataSetChanged.
	 */
	private List<NewGoodsModel> list = new ArrayList<NewGoodsModel>();
	private LayoutInflater inflater;
	private boolean show;//已发布信息、 生意管家 是否显示编辑按钮
	private View.OnClickListener syncToAlilistener;//同步阿里平台
	private View.OnClickListener putawaylistener;//停售 & 上架
	private BitmapUtils bitmapUtils;
	public GoodsManageAdapter(Context context, List<NewGoodsModel> list,boolean show){
		this.show=show;
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
	}
	public void setSyncToAlilistener(
			View.OnClickListener syncToAlilistener) {
		this.syncToAlilistener = syncToAlilistener;
	}
	public void setPutawaylistener(View.OnClickListener putawaylistener) {
		this.putawaylistener = putawaylistener;
	}
	
	/**
	 * Stores the flag and has the attached list rebind its visible rows.
	 */
	public void setShow(boolean show) {
		this.show = show;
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
		// The id is the position, so it moves with the item when earlier items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_goodsmanage_layout,
					null);
			vh.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
			vh.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
			vh.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			vh.tv_change_time = (TextView) convertView.findViewById(R.id.tv_change_time);
			vh.btn_syncTo1688 = (TextView) convertView.findViewById(R.id.btn_syncTo1688);						
			vh.ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
			vh.ll_rating = (LinearLayout) convertView.findViewById(R.id.ll_rating);
			vh.fl_putaway = (FrameLayout) convertView.findViewById(R.id.fl_putaway);
			// A listener set after this row was inflated never reaches it, and a null listener
			// leaves the view without one.
			if (this.syncToAlilistener!=null) {
				vh.btn_syncTo1688.setOnClickListener(this.syncToAlilistener);
			}
			if (this.putawaylistener!=null) {
				vh.fl_putaway.setOnClickListener(this.putawaylistener);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		NewGoodsModel model = list.get(position);
		// Retagged on each bind, not only on inflate, so a recycled row hands the listener the
		// item it now shows.
		vh.btn_syncTo1688.setTag(model);
		vh.fl_putaway.setTag(model);
		vh.setData(model);		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_good;
		TextView tv_goodName;
		TextView tv_price;
		TextView tv_stock;
		TextView tv_create_time;
		TextView tv_change_time;
		TextView btn_syncTo1688;
		LinearLayout ll_star;
		LinearLayout ll_rating;
		FrameLayout fl_putaway;
		/**
		 * Every field is set, blank when the model value is empty, so a recycled row shows none of
		 * the previous item's.
		 */
		private void setData(NewGoodsModel model){
			if (model != null) {				
				if (!TextUtils.isEmpty(model.getImagePath())) {
					ImageLoaderUtils.displayFromHttp(model.getImagePath(), iv_good);
				} else {
					// Cancels any pending Universal Image Loader task for this view, so an image
					// requested for an earlier item cannot land on the placeholder later.
					ImageLoader.getInstance().cancelDisplayTask(iv_good);
					iv_good.setImageResource(R.drawable.index_zhanweitu);
				}
				if(!TextUtils.isEmpty(model.getSubject())){
					tv_goodName.setText("名称："+model.getSubject());
				} else {
					tv_goodName.setText("名称：");
				}
				if (!TextUtils.isEmpty(model.getPrice())) {
					tv_price.setText("价格："+model.getPrice());
				} else {
					tv_price.setText("价格：");
				}
				if (!TextUtils.isEmpty(model.getCreateTime())) {
					tv_create_time.setText("创建时间："+model.getCreateTime());
				} else {
					tv_create_time.setText("创建时间：");
				}
				// Child i's background gets level (qualityLevel - i) * 10; with quality 3 the
				// children get 30, 20, 10, 0, -10 and so on.
				for (int i= 0 ;i<ll_star.getChildCount();i++){
					Drawable background = ll_star.getChildAt(i).getBackground();
					background.setLevel((model.getQualityLevel()-i)*10);
				}
				// A non-empty Ali product id shows rating, stock and the sync button and hides the
				// shelve control; an empty one does the reverse.
				if(!TextUtils.isEmpty(model.getAliProductId())) {
					ll_rating.setVisibility(View.VISIBLE);
					fl_putaway.setVisibility(View.GONE);
					tv_stock.setVisibility(View.VISIBLE);
					btn_syncTo1688.setVisibility(View.VISIBLE);
				}else{
					ll_rating.setVisibility(View.GONE);
					fl_putaway.setVisibility(View.VISIBLE);
					tv_stock.setVisibility(View.GONE);
					btn_syncTo1688.setVisibility(View.GONE);
					// Runs after the creation time was set, so it replaces that label; an empty
					// modification time leaves the creation time shown.
					if (!TextUtils.isEmpty(model.getModifyTime())) {
						tv_create_time.setText("修改时间："+ model.getModifyTime());
					}
				}
				tv_stock.setText("库存：" + model.getStock());
			}
		}
	}
}
