/*
 * Supplies holder instances through createHolder, typed by the Holder parameter.
 */
package com.draretia.huiyanshihuo.banner;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
