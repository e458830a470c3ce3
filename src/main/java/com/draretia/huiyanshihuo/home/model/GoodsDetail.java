package com.draretia.huiyanshihuo.home.model;

/**
 * One goods entry of a product order.
 */
public class GoodsDetail {
}
