/*
 * Declares no fields or methods, so its instances carry no data and differ only by type.
 */
package com.draretia.huiyanshihuo.home.model;

public class ChangeEvent {
}
