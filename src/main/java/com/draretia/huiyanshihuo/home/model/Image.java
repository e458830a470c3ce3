package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;

/**
 * The pictures of a ProductInfo.
 */
public class Image implements Serializable {
}
