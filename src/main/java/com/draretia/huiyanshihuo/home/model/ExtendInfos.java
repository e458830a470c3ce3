package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;

/**
 * Extra information of a ProductInfo.
 */
public class ExtendInfos implements Serializable {
}
