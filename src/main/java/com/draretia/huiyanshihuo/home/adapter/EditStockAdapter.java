/*
 * Lets the user edit a stock count and a wholesale price for each StockCountEntity row, writing
 * typed text straight back into the shared list. Each inflated row gets one count watcher and one
 * price watcher that keep its ViewHolder. The watchers find their row from the position tag that
 * getView puts on each EditText at every bind. Touch listeners record which field was last tapped,
 * so focus can be restored to it when the list rebinds that row. setCanEdit turns editing on or
 * off for all rows and redraws.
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

public class EditStockAdapter extends BaseAdapter {
    private List<StockCountEntity> list = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Position of the row whose count field was last tapped, or -1; getView gives that field focus
     * on its next bind of that position, then resets this to -1.
     */
    private int countindex = -1;

    /**
     * Works the same as countindex, for the price field.
     */
    private int priceindex = -1;

    /**
     * Starts false, so both fields stay disabled until setCanEdit(true) is called.
     */
    private boolean canEdit;

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    /**
     * 构造
     */
    public EditStockAdapter(Context context, List<StockCountEntity> data) {
        this.inflater = LayoutInflater.from(context);
        this.list = data;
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
            convertView = inflater.inflate(R.layout.item_edit_stock, null);
            holder.tv_type = ((TextView) convertView.findViewById(R.id.tv_type));
            holder.et_count = ((EditText) convertView.findViewById(R.id.et_stockCount));
            holder.et_price = ((EditText) convertView.findViewById(R.id.et_stockPrice));
            // Watchers are added once per inflated view, not per bind, so a recycled row does not
            // pile up listeners; they keep the holder rather than a position.
            MyTextChangedListener countlistener = new MyTextChangedListener(holder);
            holder.et_count.addTextChangedListener(countlistener);

            PriceTextChangedListener pricelistener = new PriceTextChangedListener(holder);
            holder.et_price.addTextChangedListener(pricelistener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StockCountEntity entity = list.get(position);
        // Tags must be set before the setText calls below. setText fires the watchers, which write
        // to the row named by the tag, so a stale tag on a recycled view would put this row's text
        // into another entity.
        holder.et_count.setTag(position);
        holder.et_price.setTag(position);
        holder.tv_type.setText(entity.getType());
        // A new touch listener is set on each bind so it captures this bind's position; it returns
        // false so the touch still reaches the EditText.
        holder.et_count.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                     countindex = position;
                }
                return false;
            }
        });


        // Focus is dropped first so a recycled view does not keep focus from the row it showed
        // before; only the tapped row gets it back below.
        holder.et_count.clearFocus();

        if (countindex != -1) {
            if (countindex == position) {
                holder.et_count.requestFocus();
                countindex = -1;
            }
        }

        // This also fires MyTextChangedListener, which parses the text again and stores the same
        // count.
        holder.et_count.setText(entity.getCount()+"");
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

        holder.et_price.clearFocus();

        if (priceindex != -1) {
            if (priceindex == position) {
                holder.et_price.requestFocus();
                priceindex = -1;
            }
        }

        // A price of 0 shows as an empty field, matching the watcher, which stores 0.0 for empty
        // text.
        if(entity.getPifaPrice() == 0){
            holder.et_price.setText("");
        }else {
            holder.et_price.setText(CommonUtils.formatAmount(entity.getPifaPrice()));
        }
        holder.et_count.setEnabled(canEdit);
        holder.et_price.setEnabled(canEdit);
        // Moves the cursor to the end of the text just set, as done for the count field above.
        holder.et_price.setSelection(holder.et_price.getText().length());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_type;
        EditText et_count;
        EditText et_price;
    }

    public class MyTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public MyTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                // The tag holds the position from the last bind, so the count lands in the entity
                // this row shows now.
                int position = (int) holder.et_count.getTag();
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    // Text that is not an integer or is out of int range stores 0. An empty field
                    // leaves the old count as it was.
                    int count;
                    try {
                        count = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        count = 0;
                    }
                    list.get(position).setCount(count);
                }
            }
        }
    }

    public class PriceTextChangedListener implements TextWatcher {
        public ViewHolder holder;

        public PriceTextChangedListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (holder != null) {
                int postion = (int) holder.et_price.getTag();
                String text = s.toString();
                if(!TextUtils.isEmpty(text)){
                    // An empty field, or text that is not a number such as a lone ".", stores 0.0,
                    // which getView shows again as a blank field.
                    try {
                        Double price = Double.parseDouble(text);
                        list.get(postion).setPifaPrice(price);
                    } catch (NumberFormatException e) {
                        list.get(postion).setPifaPrice(0.0);
                    }
                }else {
                    list.get(postion).setPifaPrice(0.0);
                }
            }
        }
    }
}
