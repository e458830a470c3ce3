/*
 * Shows one shipped good per page. createView inflates the logistics layout and keeps its image
 * and two text views; UpdateUI, called afterwards on the same instance, writes the name and
 * quantity and loads the product image.
 */
package com.draretia.huiyanshihuo.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.banner.model.SendGoods;
import com.draretia.huiyanshihuo.util.ImageLoaderUtils;

public class LogisticsHolderView implements Holder<SendGoods> {
	private View view;
	private ImageView imageView;
	private TextView tv_introduction;
	private TextView tv_count;

	@Override
	@SuppressLint("InflateParams")
	public View createView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.logistics_item, null);
		imageView = (ImageView) view.findViewById(R.id.img_product);
		tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, SendGoods data) {
		tv_introduction.setText(data.getGoodName());
		// The quantity string is parsed and truncated toward zero before the unit is appended, so
		// "12.7" with "kg" shows "12kg". A non-numeric quantity throws NumberFormatException.
		tv_count.setText((int)Double.parseDouble(data.getQuantity())+data.getUnit());
			if (!TextUtils.isEmpty(data.getImgUrl())) {
				ImageLoaderUtils.displayFromHttp(data.getImgUrl(), imageView);
			}
	}

}
