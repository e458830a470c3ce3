/*
 * Shows the recognition history as list rows with each record's image, edition label, recognition
 * time, name and charged amount. getView finds a row's views only when it inflates it. setData
 * then rewrites the fields from the current NewGoodsModel on every bind, so recycled rows take the
 * new record's values.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.NewGoodsModel;
import com.draretia.huiyanshihuo.util.ImageLoaderUtils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 识货记录的适配器
 * 
 */
public class ShiHuoJiLuAdapter extends BaseAdapter {
	private List<NewGoodsModel> list = new ArrayList<NewGoodsModel>();
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	public ShiHuoJiLuAdapter(Context context, List<NewGoodsModel> list) {
		super();
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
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
			convertView = inflater.inflate(R.layout.item_shihuojilu_layout, null);
			holder.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
			holder.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
			holder.tv_vertion = (TextView) convertView.findViewById(R.id.tv_version);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewGoodsModel newGoodsModel = list.get(position);
		holder.setData(newGoodsModel);
		return convertView;
	}
	class ViewHolder{
		ImageView iv_good;
		TextView tv_goodName;
		TextView tv_vertion;
		TextView tv_price;
		TextView tv_create_time;
		public void setData(NewGoodsModel goods) {
			if(!TextUtils.isEmpty(goods.getImagePath())){
				ImageLoaderUtils.displayFromHttp(goods.getImagePath(), iv_good);
			}else{
				// Cancelling stops a pending download for an earlier record from replacing the
				// placeholder on this recycled image.
				ImageLoader.getInstance().cancelDisplayTask(iv_good);
				iv_good.setImageResource(R.drawable.index_zhanweitu);
			}
			int vertion = goods.getSightType();
			// Sight types 1, 2 and 3 map to the three edition labels in that order. Any other
			// value sets no text here.
			if(vertion == 1){
				tv_vertion.setText("版本：基础版");
			}else if(vertion == 2){
				tv_vertion.setText("版本：标准版");
			}else if(vertion == 3){
				tv_vertion.setText("版本：精美版");
			}
			if(!TextUtils.isEmpty(goods.getRecogniseTime())){
				tv_create_time.setText("识别时间："+goods.getRecogniseTime());
			}else{
				tv_create_time.setText("识别时间：");
			}
			// Without a subject, the row shows the recognition ID after the "识别号码:" prefix
			// instead.
			if(!TextUtils.isEmpty(goods.getSubject())){
				tv_goodName.setText(goods.getSubject());
			}else{
				tv_goodName.setText("识别号码:"+goods.getRecogniseID());
			}
			int amount = goods.getAmount();
			// An amount of 0 is shown as free. Otherwise the whole number follows the yuan sign,
			// so 15 becomes ￥15.
			if(amount == 0){
				tv_price.setText("金额：免费");
			}else{
				tv_price.setText("金额：￥"+amount);
			}
		}
	}

}
