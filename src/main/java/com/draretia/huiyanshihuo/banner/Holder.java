/*
 * Page contract: createView builds a view, and UpdateUI fills it with one position's item.
 */
package com.draretia.huiyanshihuo.banner;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    public View createView(Context context);

    public void UpdateUI(Context context, int position, T data);
}
