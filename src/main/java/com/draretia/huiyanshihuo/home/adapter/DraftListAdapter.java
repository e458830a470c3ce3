/*
 * Binds a list of NewGoodsModel drafts to rows that show an image, name, price, and create and
 * modify times, plus a clickable putaway area for each draft. getView inflates a row only when no
 * recycled view is passed in. It caches the row's child views in a ViewHolder kept as the row tag,
 * then refills that holder from the model at the given position. One shared putaway listener is
 * attached once per inflated row. Each bind stores the row's model in that area's tag, so the one
 * listener can tell which draft was clicked.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.NewGoodsModel;
import com.draretia.huiyanshihuo.util.ImageLoaderUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftListAdapter extends BaseAdapter {
    private List<NewGoodsModel> list = new ArrayList<>();
    private LayoutInflater inflater;


    private BitmapUtils bitmapUtils;
    /**
     * Shared by every row's putaway area; the listener reads the clicked draft from the view tag
     * that getView sets.
     */
    private View.OnClickListener putawaylistener;

    /**
     * Must be set before rows are first inflated, because getView attaches the listener only when
     * it creates a new row.
     */
    public void setPutawaylistener(View.OnClickListener putawaylistener) {
        this.putawaylistener = putawaylistener;
    }

    public DraftListAdapter(Context context, List<NewGoodsModel> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.index_zhanweitu);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_draftlist_layout, null);

            holder.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);
            holder.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.tv_change_time = (TextView) convertView.findViewById(R.id.tv_change_time);
            holder.fl_putaway = (FrameLayout) convertView.findViewById(R.id.fl_putaway);

            if (putawaylistener != null) {
                holder.fl_putaway.setOnClickListener(putawaylistener);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewGoodsModel model = list.get(position);
        // Re-tagged on every bind, recycled rows included, so the click listener sees the draft
        // shown now rather than the one the view was built for.
        holder.fl_putaway.setTag(model);
        holder.setData(model);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_good;
        TextView tv_goodName;
        TextView tv_price;
        TextView tv_create_time;
        TextView tv_change_time;
        FrameLayout fl_putaway;


        /**
         * A null model leaves the row as it was. The price line is written even when its value is
         * empty, so it shows just its label; the other empty fields are left untouched.
         */
        private void setData(NewGoodsModel model) {
            if (model != null) {
                if (!TextUtils.isEmpty(model.getImagePath())) {
                    ImageLoaderUtils.displayFromHttp(model.getImagePath(), iv_good);
                }

                if (!TextUtils.isEmpty(model.getSubject())) {
                    tv_goodName.setText("名称：" + model.getSubject());
                }


                if (!TextUtils.isEmpty(model.getPrice())) {
                    tv_price.setText("价格：" + model.getPrice());
                } else {
                    tv_price.setText("价格：");
                }


                if (!TextUtils.isEmpty(model.getCreateTime())) {
                    tv_create_time.setText("创建时间：" + model.getCreateTime());
                }

                fl_putaway.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(model.getModifyTime())) {
                    tv_change_time.setText("修改时间：" + model.getModifyTime());
                }

            }
        }
    }
}
