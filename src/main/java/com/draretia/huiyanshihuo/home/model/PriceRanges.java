/*
 * Pairs a start quantity with a price. These are the same two numeric fields AutoGe holds, but
 * without its text field or Parcelable support.
 */
package com.draretia.huiyanshihuo.home.model;

public class PriceRanges {
    private int startQuantity;
    private double price;

    public int getStartQuantity() {
        return startQuantity;
    }

    public void setStartQuantity(int startQuantity) {
        this.startQuantity = startQuantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
