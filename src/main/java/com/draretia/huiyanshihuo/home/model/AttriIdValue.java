package com.draretia.huiyanshihuo.home.model;

/**
 * An attribute id/value pair of a SKU.
 */
public class AttriIdValue {
}
