/*
 * Reads and edits the shared static list Bimp.drr directly, so every screen using it sees the same
 * pictures and must call notifyDataSetChanged after changing the list elsewhere. getCount adds one
 * for the trailing add cell, and getItem returns null for that cell. getView switches a recycled
 * cell between the picture and add layouts by comparing its position with the list size.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.lidroid.xutils.BitmapUtils;

/**
 * 商品图片：one cell per picture in Bimp.drr (a local path or a URL), then one "add" cell, which
 * is always there, also when the limit is reached; the screens handle its click. In edit mode
 * each picture has a delete button that takes it out of Bimp.drr.
 */
public class GridPicAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /**
     * Read on each getView; setEdit refreshes the grid, so the delete buttons appear or hide at
     * once.
     */
    private boolean isEdit;

    public GridPicAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Bimp.drr.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < Bimp.drr.size() ? Bimp.drr.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_pic, parent, false);
            holder = new ViewHolder();
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_addPic = (TextView) convertView.findViewById(R.id.tv_addPic);
            holder.tv_delPic = (TextView) convertView.findViewById(R.id.tv_delPic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With 3 pictures, positions 0 to 2 show pictures and position 3 is the add cell. Every
        // visibility is set in both branches because a recycled cell may come from the other kind.
        if (position == Bimp.drr.size()) {
            holder.iv_pic.setVisibility(View.GONE);
            holder.tv_delPic.setVisibility(View.GONE);
            holder.tv_addPic.setVisibility(View.VISIBLE);
        } else {
            holder.iv_pic.setVisibility(View.VISIBLE);
            holder.tv_addPic.setVisibility(View.GONE);
            bitmapUtils.display(holder.iv_pic, Bimp.drr.get(position));
            holder.tv_delPic.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            // The listener is replaced on each bind, so it removes the position currently shown.
            // After a removal the grid rebinds, and the later pictures shift down one place.
            holder.tv_delPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bimp.drr.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_pic;
        TextView tv_addPic;
        TextView tv_delPic;
    }
}
