/*
 * Shows one editable row per StockCountEntity, with fields for count, wholesale price, cargo
 * number and retail price, and writes each edit straight back into the shared list. Each EditText
 * gets its TextWatcher once, when its row is inflated; getView tags every field with the row's
 * position on each bind, and the watchers read that tag to pick the entity to update. Only count
 * edits notify the OnChangeListener, whose owner can then call getTotalCount. countindex and
 * priceindex remember the last touched count or price field so that the next bind of that row
 * gives it focus back.
 */
package com.draretia.huiyanshihuo.home.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyStockCountAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list, and the watchers write into those same
     * entity objects.
     */
    private List<StockCountEntity> list = new ArrayList<StockCountEntity>();
    /**
     * Position of the count field last touched, or -1; one slot shared by all rows and used up by
     * the next bind of that position.
     */
    private int countindex = -1;
    private int priceindex = -1;
    private OnChangeListener changeListener;


    public MyStockCountAdapter(Context context, List<StockCountEntity> data) {
        super();
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    /**
     * Adds up every entity's count; an empty list gives 0, and counts the watcher rejected add 0.
     */
    public int getTotalCount() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            count += list.get(i).getCount();
        }
        return count;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public interface OnChangeListener {
        void onChange();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (null == convertView) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_stock_count, null);
            vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            vh.et_count = (EditText) convertView.findViewById(R.id.et_stockCount);
            vh.et_price = (EditText) convertView.findViewById(R.id.et_stockPrice);
            vh.et_huohao = (EditText) convertView.findViewById(R.id.et_huohao);
            vh.et_retailPrice = (EditText) convertView.findViewById(R.id.et_retailPrice);

            vh.tv_countText = (TextView) convertView.findViewById(R.id.tv_countText);
            vh.tv_priceText = (TextView) convertView.findViewById(R.id.tv_priceText);
            // These watchers stay with the row for its whole life and are never swapped on rebind,
            // so they cannot hold a position and must read it from the field tag.
            vh.et_count.addTextChangedListener(new MyTextChangedListener(vh));
            vh.et_price.addTextChangedListener(new PriceTextChangedListener(vh));
            vh.et_retailPrice.addTextChangedListener(new RetailListener(vh));
            vh.et_huohao.addTextChangedListener(new HuohaoListener(vh));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        StockCountEntity entity = list.get(position);
        // Tags go on before any setText below: setText fires the watchers, which read these tags,
        // so tagging later would save the new item's text into the entity the row showed before.
        vh.et_count.setTag(position);
        vh.et_price.setTag(position);
        vh.et_huohao.setTag(position);
        vh.et_retailPrice.setTag(position);
        vh.tv_countText.setText(CommonUtils.change("库存*", 0, 2, "#000000"));
        vh.tv_priceText.setText(CommonUtils.change("价格*", 0, 2, "#000000"));
        vh.tv_type.setText(entity.getType());
        //库存相关
        vh.et_count.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countindex = position;
                }
                return false;
            }
        });
        // Clearing focus on every bind keeps a recycled field from holding focus meant for another
        // row; only the touched row takes it back, once, and the reset stops later binds
        // refocusing it.
        vh.et_count.clearFocus();
        if (countindex != -1) {
            if (countindex == position) {
                vh.et_count.requestFocus();
                countindex = -1;
            }
        }
        // A count of 0 shows as an empty field, and the count watcher stores 0 for empty text.
        if (entity.getCount() == 0) {
            // Both branches fire MyTextChangedListener, so the change listener is also called
            // while rows are bound, not only when the user types.
            vh.et_count.setText("");
        } else {
            vh.et_count.setText(entity.getCount() + "");
            // Puts the caret after the last digit, e.g. after "12" at index 2.
            vh.et_count.setSelection(vh.et_count.getText().length());
        }


        //价格
        vh.et_price.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceindex = position;
                }
                return false;
            }
        });
        vh.et_price.clearFocus();
        if (priceindex != -1) {
            if (priceindex == position) {
                vh.et_price.requestFocus();
                priceindex = -1;
            }
        }
        if (entity.getPifaPrice() == 0) {
            vh.et_price.setText("");
        } else {
            vh.et_price.setText(CommonUtils.formatAmount(entity.getPifaPrice()));
        }
        // Outside the if, since an empty field has length 0 and the caret simply goes to 0.
        vh.et_price.setSelection(vh.et_price.getText().length());
        vh.et_huohao.setText(entity.getCargoNumber());
        if (entity.getRetailPrice() == 0) {
            vh.et_retailPrice.setText("");
        } else {
            // Plain concatenation, so 12 shows as "12.0" and 12.5 as "12.5", unlike the wholesale
            // price, which goes through CommonUtils.formatAmount.
            vh.et_retailPrice.setText(entity.getRetailPrice() + "");
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tv_type;
        TextView tv_countText;
        TextView tv_priceText;
        EditText et_price;
        EditText et_count;
        EditText et_huohao;
        EditText et_retailPrice;
    }


    /**
     * Parses the count text into the row's entity, then tells the change listener so a total can
     * be refreshed.
     */
    public class MyTextChangedListener implements TextWatcher {
        public ViewHolder holder;


        public MyTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                // The position set by the latest bind of this row; the cast unboxes the Integer
                // tag.
                int position = (int) holder.et_count.getTag();
                String text = s.toString();
                // Empty text, or non-numeric or overflowing text, stores 0, so clearing the field
                // clears the count.
                int count = 0;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        count = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        // Too long for an int: the count stays 0.
                    }
                }
                list.get(position).setCount(count);
                if (changeListener != null) {
                    changeListener.onChange();
                }
            }
        }

    }

    /**
     * Wholesale price watcher; it stores the parsed value but notifies nobody.
     */
    public class PriceTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public PriceTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int postion = (int) holder.et_price.getTag();
                String text = s.toString();
                // Empty text stores 0, matching getView, which shows 0 as empty; so does text that
                // is not a number, such as a lone ".".
                if (TextUtils.isEmpty(text)) {
                    list.get(postion).setPifaPrice(0);
                } else {
                    try {
                        // Partial input parses too: "3." stores 3.0, and "1e3" stores 1000.0.
                        list.get(postion).setPifaPrice(Double.parseDouble(text));
                    } catch (NumberFormatException e) {
                        list.get(postion).setPifaPrice(0);
                    }
                }
            }
        }
    }

    /**
     * Retail price watcher: empty or unparsable text stores 0, anything else is stored as parsed,
     * e.g. "8.5" stores 8.5; no listener is notified.
     */
    public class RetailListener implements TextWatcher {
        public ViewHolder holder;

        public RetailListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int postion = (int) holder.et_retailPrice.getTag();
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    list.get(postion).setRetailPrice(0);
                } else {
                    try {
                        list.get(postion).setRetailPrice(Double.parseDouble(text));
                    } catch (NumberFormatException e) {
                        list.get(postion).setRetailPrice(0);
                    }
                }
            }
        }
    }

    /**
     * Stores the cargo number exactly as typed, empty text included, without notifying the change
     * listener.
     */
    public class HuohaoListener implements TextWatcher {
        public ViewHolder holder;

        public HuohaoListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int postion = (int) holder.et_huohao.getTag();
                String text = s.toString();
                list.get(postion).setCargoNumber(text);
            }
        }
    }

    /**
     * May be set at any time, since the count watcher reads this field on each edit; null just
     * skips notification.
     */
    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }


}
