/*
 * Edits tiered prices, one AutoGe per row with a start quantity and a unit price, and shows a
 * generated label for each complete tier. The adapter itself listens for focus changes on both
 * fields of every row. When a field loses focus, onFocusChange passes it to setCount or setPrice.
 * These read the row index from the field's tag and check the value against the neighbouring
 * tiers. They then either store it and redraw, or clear the field and show a toast. A quantity or
 * price of 0 means not yet entered: getView shows it as an empty field and builds a label only
 * once both are set.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动生成 EditText可编辑
 */
public class EditStockCountAdapter extends BaseAdapter implements View.OnFocusChangeListener {
    private List<AutoGe> list = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Position whose count field was last tapped, or -1; the next bind of that position gives it
     * focus and resets this to -1, and priceindex works the same for the price field.
     */
    private int countindex = -1;

    private int priceindex = -1;

    /**
     * Kept for the toasts that setCount and setPrice show when they reject a value.
     */
    private Context context;
    private String unit = "件";

    /**
     * The new unit appears only once rows are rebound, for example after notifyDataSetChanged,
     * because this setter does not redraw.
     */
    public void setUnit(String unit){
        this.unit = unit;
    }

    /**
     * 构造
     */
    public EditStockCountAdapter(List<AutoGe> list, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_new_edit_stock, null);
            holder.tv_autoGenerate = ((TextView) convertView.findViewById(R.id.tv_autoGenerate));
            holder.et_count = ((EditText) convertView.findViewById(R.id.et_count));
            holder.et_price = ((EditText) convertView.findViewById(R.id.et_price));
            holder.tv_beizhu = ((TextView) convertView.findViewById(R.id.tv_beizhu));
            holder.text2 = ((TextView) convertView.findViewById(R.id.text2));
            // Set once per inflated view; the handler reads the row from the tag, so it stays
            // correct after the view is recycled.
            holder.et_count.setOnFocusChangeListener(this);
            holder.et_price.setOnFocusChangeListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first tier's quantity is the minimum order, so its hint differs from the hint on
        // later rows.
        if (position == 0){
            holder.et_count.setHint("请输入起订量");
        }else {
            holder.et_count.setHint("请输入数量");
        }

        AutoGe autoGe = list.get(position);
        // setCount and setPrice read these position tags later to find the AutoGe behind a field.
        holder.et_count.setTag(position);
        holder.et_price.setTag(position);
        holder.text2.setText("产品单价（元/" + unit + "）："); //默认 件

        // Cleared first because a recycled view could still show the label of the row it held
        // before, and the branches below leave it alone for incomplete tiers.
        holder.tv_autoGenerate.setText("");

        /**自动生成*/
        //最后一个
        if (position == list.size() - 1) {
            // The last tier has no upper bound, so its label reads as at-least, e.g. ≥100件
            // followed by its price per 件.
            if (autoGe.getPrice() != 0 && autoGe.getStartQuantity() != 0) {
                String autoText = "≥" + autoGe.getStartQuantity() + unit + "：" + autoGe.getPrice() + "元/" + unit;
                autoGe.setAutoText(autoText);
                holder.tv_autoGenerate.setText(autoText);
            }
        }
        //有内容的
        else if (autoGe.getPrice() != 0 && autoGe.getStartQuantity() != 0) {
            // A tier with a filled next tier runs up to that tier's start quantity; with starts 10
            // and 50 the label reads 10-50件 and then its price.
            AutoGe next = (AutoGe) getItem(position + 1);
            //下一个数量如果是空的则按照最后一个处理
            String autoText;
            if (next.getStartQuantity() == 0) {
                autoText = "≥" + autoGe.getStartQuantity() + unit + "：" + autoGe.getPrice() + "元/" + unit;
            } else {
                autoText = autoGe.getStartQuantity() + "-" + next.getStartQuantity() + unit + "：" + autoGe.getPrice() + "元/" + unit;
            }
            autoGe.setAutoText(autoText);
            holder.tv_autoGenerate.setText(autoText);
        }

        holder.et_count.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countindex = position;
                }
                return false;
            }
        });

        if (countindex != -1) {
            if (countindex == position) {
                holder.et_count.requestFocus();
                countindex = -1;
            }
        }

        // 0 means no quantity yet, so the field is left empty and the hint shows instead.
        if (autoGe.getStartQuantity() == 0) {
            holder.et_count.setText("");
        } else {
            holder.et_count.setText(autoGe.getStartQuantity() + "");
        }
        holder.et_count.setSelection(holder.et_count.getText().length());
        holder.et_price.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceindex = position;
                }
                return false;
            }
        });


        if (priceindex != -1) {
            if (priceindex == position) {
                holder.et_price.requestFocus();
                priceindex = -1;
            }
        }

        if (autoGe.getPrice() == 0) {
            holder.et_price.setText("");
        } else {
            holder.et_price.setText("" + CommonUtils.formatAmount(autoGe.getPrice()));
        }

        holder.et_price.setSelection(holder.et_price.getText().length());

        // Only the last row shows the note view.
        if (position == list.size() - 1) {
            holder.tv_beizhu.setVisibility(View.VISIBLE);
        } else {
            holder.tv_beizhu.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_autoGenerate;
        EditText et_count;
        EditText et_price;
        TextView tv_beizhu;
        TextView text2;
    }

    /**
     * Only loss of focus triggers a check, so a value is committed when the user moves to another
     * field. Text that fails to parse throws inside setCount or setPrice and is caught here,
     * leaving both the model value and the typed text as they were.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                switch (v.getId()) {
                    case R.id.et_count:
                        EditText et = (EditText) v;
                        setCount(et);
                        break;
                    case R.id.et_price:
                        EditText et_price = (EditText) v;
                        setPrice(et_price);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Quantities must strictly increase down the list; a rejected value clears the field and keeps
     * the old model value. With one row, 0 is rejected. A next tier still at 0 has no quantity yet,
     * so it bounds nothing, as in the labels of getView.
     */
    private void setCount(EditText et_count) {
        int index = (int) et_count.getTag();
        AutoGe item = (AutoGe) getItem(index);
        String text = et_count.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            int count = Integer.parseInt(text);
            if (index == 0) { //第一个
                if(list.size() == 1){ //如果只有1个
                    if(count == 0){
                        et_count.setText("");
                        CommonUtils.showMyToast(context, "起订量必须>0");
                    }else {
                        item.setStartQuantity(count);

                        // Redraws only when the tier also has a price, since getView builds a
                        // label only for tiers that have both.
                        if (item.getPrice() != 0){
                            notifyDataSetChanged();
                        }
                    }
                }else { //如果有2个或者2个以上
                    AutoGe next = list.get(1); //下一个
                    // A next tier still at 0 lets the first row take any quantity, including 0.
                    if (next.getStartQuantity() == 0 || next.getStartQuantity() > count) { //下一个一定大于当前的
                        item.setStartQuantity(count);

                        if (item.getPrice() != 0) {
                            notifyDataSetChanged();
                        }
                    } else {
                        et_count.setText("");
                        CommonUtils.showToast(context, "价格区间的数量必须后者大于前者");
                    }
                }
            } else if (index == list.size() - 1) { //如果是最后一个
                AutoGe pre = list.get(index - 1); //上一个
                if (pre.getStartQuantity() < count) { //上一个一定小于当前的
                    item.setStartQuantity(count);

                    if (item.getPrice() != 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    et_count.setText("");
                    CommonUtils.showToast(context, "价格区间的数量必须后者大于前者");
                }
            } else { //不是首尾
                AutoGe pre = list.get(index - 1); //上一个
                AutoGe next = list.get(index + 1); //下一个
                // With neighbours at 10 and 50, a middle row stores any quantity from 11 to 49,
                // while 10 or 50 clears the field.
                if (count > pre.getStartQuantity() && (next.getStartQuantity() == 0 || count< next.getStartQuantity())) {
                    item.setStartQuantity(count);

                    if (item.getPrice() != 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    et_count.setText("");
                    CommonUtils.showToast(context, "价格区间的数量必须后者大于前者");
                }
            }
        }
    }

    /**
     * Prices must fall down the list. A first row among several is rejected only when the next
     * price is higher, so an equal or unset next price passes. The last row needs a price strictly
     * below the previous one, and a middle row strictly between its neighbours. With 5 above and 3
     * below, a middle value of 4 is stored and 5 is cleared. A single row rejects 0. An accepted
     * price redraws only when the row already has a quantity, since its label needs both.
     */
    private void setPrice(EditText et_price) {
        int index = (int) et_price.getTag();
        AutoGe item = (AutoGe) getItem(index);
        String text = et_price.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            Double price = Double.parseDouble(text);
            if (index == 0) { //第一个
                if(list.size() == 1){ //如果只有1个
                    if(price == 0){
                        et_price.setText("");
                        CommonUtils.showMyToast(context, "产品单价必须>0");
                    }else {
                        item.setPrice(price);

                        if (item.getStartQuantity() != 0){
                            notifyDataSetChanged();
                        }
                    }
                }else { //如果有2个或者2个以上
                    AutoGe next = list.get(1); //下一个
                    if (next.getPrice() > price) { //下一个不能大于当前的
                        et_price.setText("");
                        CommonUtils.showToast(context, "产品单价必须下面价格小于上面价格");
                    } else {
                        item.setPrice(price);

                        if (item.getStartQuantity() != 0){
                            notifyDataSetChanged();
                        }
                    }
                }
            }  else if (index == list.size() - 1) { //如果是最后一个
                AutoGe pre = list.get(index - 1); //上一个
                if (pre.getPrice() > price) { //上一个一定大于当前的
                    item.setPrice(price);

                    if (item.getStartQuantity() != 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    et_price.setText("");
                    CommonUtils.showToast(context, "产品单价必须下面价格小于上面价格");
                }
            } else { //不是首尾
                AutoGe pre = list.get(index - 1); //上一个
                AutoGe next = list.get(index + 1); //下一个
                if (price < pre.getPrice() && price > next.getPrice()) {
                    item.setPrice(price);

                    if (item.getStartQuantity() != 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    et_price.setText("");
                    CommonUtils.showToast(context, "产品单价必须下面价格小于上面价格");
                }
            }
        }
    }
}
