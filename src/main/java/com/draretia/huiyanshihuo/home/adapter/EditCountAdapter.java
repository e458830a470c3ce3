/*
 * Shows price tiers as read-only text lines, one per AutoGe, each built from its own start
 * quantity and price and the next tier's start quantity. getView writes each label it builds back
 * into the model through setAutoText, so stored labels exist only for rows that have been drawn.
 * The unit shared by all rows comes from setUnit, which redraws the list.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.AutoGe;

import java.util.List;

public class EditCountAdapter extends BaseAdapter {
    private List<AutoGe> list;
    private LayoutInflater inflater;

    private String unit;

    /**
     * A null or empty unit makes every label fall back to 件.
     */
    public void setUnit(String unit){
        this.unit = unit;
        notifyDataSetChanged();
    }

    public EditCountAdapter(List<AutoGe> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        String autoText;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_edit2, null);
            holder.tv = ((TextView) convertView.findViewById(R.id.tv));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AutoGe autoGe = list.get(position);
        // The last tier has no upper bound, so it reads as at-least, while earlier tiers run up to
        // the next tier's start. With start quantities 10 and 50 and unit 箱, row 0 reads 10-50箱
        // and row 1 reads ≥50箱, each followed by its own price per 箱.
        if(position == list.size()-1){
            if (!TextUtils.isEmpty(unit)) {
                autoText = "≥" + autoGe.getStartQuantity() + unit + "：" + autoGe.getPrice() + "元/" + unit;
            } else {
                autoText = "≥" + autoGe.getStartQuantity() + "件：" + autoGe.getPrice() + "元/件";
            }
            autoGe.setAutoText(autoText);
            holder.tv.setText(autoText);
        }else {
            AutoGe next = (AutoGe) getItem(position + 1);
            if (!TextUtils.isEmpty(unit)) {
                autoText = autoGe.getStartQuantity() + "-" + next.getStartQuantity() + unit + "：" + autoGe.getPrice() + "元/" + unit;
            } else {
                autoText = autoGe.getStartQuantity() + "-" + next.getStartQuantity() + "件：" + autoGe.getPrice() + "元/件";
            }
            autoGe.setAutoText(autoText);
            holder.tv.setText(autoText);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv;
    }
}
