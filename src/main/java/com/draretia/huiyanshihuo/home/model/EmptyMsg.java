package com.draretia.huiyanshihuo.home.model;

/**
 * 空消息
 */
public class EmptyMsg {
}
