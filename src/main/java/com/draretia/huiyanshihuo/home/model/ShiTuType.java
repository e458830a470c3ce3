/*
 * Three levels; ordinal order is BASIC 0, STANDARD 1, ELEGANT 2.
 */
package com.draretia.huiyanshihuo.home.model;

public enum ShiTuType {
	BASIC,STANDARD,ELEGANT
}
