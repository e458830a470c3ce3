package com.draretia.huiyanshihuo.widget.photoview.AlertView;

/**
 * Called only after the dismiss animation has finished.
 */
public interface OnDismissListener {
    /**
     * Called when the alert is dismissed and animation is end.
     *
     * @param o the attached object
     */
    void onDismiss(Object o);
}
