/*
 * Shows one row per TitlePic from the list passed in. That list is shared by reference with the
 * caller, so typed titles land in the caller's objects. getView reuses each row's EditText and its
 * single TitleWatcher, rebinding the watcher to the row's item. It rebuilds the picture strip from
 * scratch on every bind: one inflated cell per URL with its add and delete parts hidden, then an
 * add cell whose click reports the row position.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.TitlePic;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 图文分组：one row per TitlePic, a title field that writes what is typed back into the TitlePic,
 * then its pictures and a last "add" cell that calls onLastPicListener with the row.
 */
public class TitlePicAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TitlePic> list;
    private BitmapUtils bitmapUtils;
    /**
     * Optional; a tap on an add cell does nothing while this is null.
     */
    private OnLastPicListener onLastPicListener;

    public interface OnLastPicListener {
        void onLastPicListener(int index);
    }

    public TitlePicAdapter(Context context, List<TitlePic> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
    }

    public void setonLastPicListener(OnLastPicListener onLastPicListener) {
        this.onLastPicListener = onLastPicListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_title_pic, parent, false);
            holder = new ViewHolder();
            holder.et_picTitle = (EditText) convertView.findViewById(R.id.et_picTitle);
            holder.ll_pics = (LinearLayout) convertView.findViewById(R.id.ll_pics);
            // One watcher is created per row view and only its item changes on rebinding, so
            // listeners do not pile up on a recycled field.
            holder.watcher = new TitleWatcher();
            holder.et_picTitle.addTextChangedListener(holder.watcher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TitlePic item = list.get(position);
        // The watcher is let go while the recycled field gets this row's title, so that the text
        // of the row shown before is not written into this TitlePic.
        holder.watcher.item = null;
        holder.et_picTitle.setText(item.getTitle());
        holder.watcher.item = item;

        // The cells of the previous bind are dropped and nothing is recycled, so each bind
        // inflates size + 1 cells, for example 4 for 3 pictures.
        holder.ll_pics.removeAllViews();
        // getList() must not be null here; an empty list yields just the add cell.
        for (String url : item.getList()) {
            View cell = inflater.inflate(R.layout.item_grid_pic, holder.ll_pics, false);
            cell.findViewById(R.id.tv_addPic).setVisibility(View.GONE);
            cell.findViewById(R.id.tv_delPic).setVisibility(View.GONE);
            bitmapUtils.display((ImageView) cell.findViewById(R.id.iv_pic), url);
            holder.ll_pics.addView(cell);
        }
        View addCell = inflater.inflate(R.layout.item_grid_pic, holder.ll_pics, false);
        addCell.findViewById(R.id.iv_pic).setVisibility(View.GONE);
        addCell.findViewById(R.id.tv_delPic).setVisibility(View.GONE);
        // The listener sits on the tv_addPic view rather than the whole cell, and captures this
        // bind's position.
        addCell.findViewById(R.id.tv_addPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLastPicListener != null) {
                    onLastPicListener.onLastPicListener(position);
                }
            }
        });
        holder.ll_pics.addView(addCell);
        return convertView;
    }

    private static class TitleWatcher implements TextWatcher {
        TitlePic item;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (item != null) {
                // Each edit stores the full text, so the bound TitlePic holds what the field
                // shows.
                item.setTitle(s.toString());
            }
        }
    }

    private static class ViewHolder {
        EditText et_picTitle;
        LinearLayout ll_pics;
        TitleWatcher watcher;
    }
}
