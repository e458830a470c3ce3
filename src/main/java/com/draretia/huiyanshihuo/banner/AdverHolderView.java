/*
 * Fills one banner page with a news item. createView inflates the item layout and keeps its image
 * and text views; UpdateUI must be called afterwards on the same instance, and writes the title
 * and starts loading the banner image from its URL through ImageLoaderUtils.
 */
package com.draretia.huiyanshihuo.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.banner.model.News;
import com.draretia.huiyanshihuo.util.ImageLoaderUtils;

public class AdverHolderView implements Holder<News> {
	private View view;
	private ImageView imageView;
	private TextView textView;
	@Override
	@SuppressLint("InflateParams") 
	public View createView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.viewfliper_item, null);
		imageView = (ImageView) view.findViewById(R.id.image);
		textView = (TextView) view.findViewById(R.id.text);
		return view;
	}
	@Override
	public void UpdateUI(Context context, int position, News data) {
		textView.setText(data.getTitle());
		ImageLoaderUtils.displayFromHttp(data.getBanner(), imageView);
	}
	

}
