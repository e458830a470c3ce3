/*
 * Callback reporting the position of a clicked item.
 */
package com.draretia.huiyanshihuo.banner;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
