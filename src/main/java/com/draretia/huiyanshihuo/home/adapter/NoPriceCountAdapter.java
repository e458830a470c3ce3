/*
 * Shows one editable row per StockCountEntity with count, cargo number and retail price fields,
 * writing each edit straight back into the shared list. Watchers are attached once, when a row is
 * inflated, and find their entity through the position each field is tagged with on every bind.
 * Only count edits notify the OnChangeListener, so its owner can reread getTotalCount. countindex
 * and priceindex remember the last touched count or retail price field so that field regains focus
 * on its row's next bind.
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

public class NoPriceCountAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<StockCountEntity> list = new ArrayList<StockCountEntity>();
    /**
     * Position of the count field last touched, or -1; shared by all rows and reset once that row
     * is rebound.
     */
    private int countindex = -1;
    /**
     * Tracks the retail price field the same way countindex tracks the count field.
     */
    private int priceindex = -1;
    private OnChangeListener changeListener;

    public NoPriceCountAdapter(Context context, List<StockCountEntity> data) {
        super();
        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    /**
     * Adds up every entity's count; an empty list gives 0.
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
            convertView = inflater.inflate(R.layout.item_stock_count_no_price, null);
            vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            vh.et_count = (EditText) convertView.findViewById(R.id.et_stockCount);
            vh.et_huohao=(EditText) convertView.findViewById(R.id.et_huohao);
            vh.et_retailPrice=(EditText) convertView.findViewById(R.id.et_retailPrice);
            vh.tv_countText = (TextView) convertView.findViewById(R.id.tv_countText);
            // Attached only at inflate; later binds reuse them, so each finds its entity through
            // the field tag, not a captured position.
            vh.et_count.addTextChangedListener(new MyTextChangedListener(vh));
            vh.et_huohao.addTextChangedListener(new huohaoListener(vh));
            vh.et_retailPrice.addTextChangedListener(new RetailPriceListener(vh));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        StockCountEntity entity = list.get(position);
        // Set before the setText calls below, which fire the watchers; tagging later would save
        // the new item's text into the entity the row showed last.
        vh.et_count.setTag(position);
        vh.et_huohao.setTag(position);
        vh.et_retailPrice.setTag(position);
        vh.tv_countText.setText(CommonUtils.change("库存*", 0, 2, "#000000"));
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
        // Focus is cleared on every bind and given back only to the last touched row, once;
        // resetting the index stops later binds from refocusing it.
        vh.et_count.clearFocus();
        if (countindex != -1) {
            if (countindex == position) {
                vh.et_count.requestFocus();
                countindex = -1;
            }
        }
        // A count of 0 shows as empty, and the watcher stores 0 for empty text.
        if (entity.getCount() == 0) {
            // Both branches fire MyTextChangedListener, so onChange is also called during binding.
            vh.et_count.setText("");
        } else {
            vh.et_count.setText(entity.getCount() + "");
            vh.et_count.setSelection(vh.et_count.getText().length());
        }

        vh.et_retailPrice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    priceindex = position;
                }
                return false;
            }
        });
        vh.et_retailPrice.clearFocus();
        if (priceindex != -1) {
            if (priceindex == position) {
                vh.et_retailPrice.requestFocus();
                priceindex = -1;
            }
        }
        // The watcher stores 0 for empty or unparsable text, so such values come back as an empty
        // field.
        if (entity.getRetailPrice() == 0.0) {
            vh.et_retailPrice.setText("");
        } else {
            // Shown through CommonUtils.formatAmount, while the watcher stores whatever
            // Double.parseDouble reads from the text.
            vh.et_retailPrice.setText(CommonUtils.formatAmount(entity.getRetailPrice()));
        }
        // After the if, so an empty field puts the caret at 0 and a filled one after its last
        // character.
        vh.et_retailPrice.setSelection(vh.et_retailPrice.getText().length());
        // Fires huohaoListener, which writes the same text back into the entity.
        vh.et_huohao.setText(entity.getCargoNumber());

        return convertView;
    }

    private class ViewHolder {
        TextView tv_type;
        TextView tv_countText;
        EditText et_count;
        EditText et_huohao;
        EditText et_retailPrice;
    }


    /**
     * Parses the count text into the row's entity, then tells the change listener.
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
                // The position set on the latest bind of this row; the cast unboxes the Integer
                // tag.
                int position = (int) holder.et_count.getTag();
                String text = s.toString();
                // Empty text, or text that is not a valid int, stores 0, so a cleared count
                // leaves the total too.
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
     * Cargo number watcher; it never notifies the change listener.
     */
    public class huohaoListener implements TextWatcher {
        public ViewHolder holder;


        public huohaoListener(ViewHolder holder) {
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
                // Clearing the field stores an empty cargo number.
                if (TextUtils.isEmpty(text)) {
                    list.get(postion).setCargoNumber("");
                } else {
                    list.get(postion).setCargoNumber(text);
                }
            }
        }
    }

    /**
     * Retail price watcher; it stores the value without notifying the change listener, and partial
     * input still parses, e.g. "3." stores 3.0.
     */
    public class RetailPriceListener implements TextWatcher {
        public ViewHolder holder;

        public RetailPriceListener(ViewHolder holder) {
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
                int position = (int) holder.et_retailPrice.getTag();
                String text = s.toString();
                // Empty text, or text that is not a valid number such as a lone ".", stores 0.
                if (TextUtils.isEmpty(text)) {
                    list.get(position).setRetailPrice(0);
                } else {
                    try {
                        double retailPrice = Double.parseDouble(text);
                        list.get(position).setRetailPrice(retailPrice);
                    } catch (NumberFormatException e) {
                        list.get(position).setRetailPrice(0);
                    }
                }
            }
        }
    }

    /**
     * A null listener means count edits notify nobody.
     */
    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Called after every count change, including those fired by setText while rows are bound.
     */
    public interface OnChangeListener {
        void onChange();
    }

}
