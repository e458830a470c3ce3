package com.draretia.huiyanshihuo.home.model;

/**
 * A price by member level.
 */
public class ClientClassEntity {
}
