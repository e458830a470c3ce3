package com.draretia.huiyanshihuo.widget.photoview.AlertView;

/**
 * The index is the position of the clicked action.
 */
public interface OnItemClickListener {

    /**
     * Callback method to be invoked when an action in this ActionSheet
     * has been clicked.
     *
     * @param o     the attached object
     * @param index the index of the item that was clicked.
     */
    void onItemClick(Object o, int index);
}
