package com.brivitec.brivitec.model;

/**
 * 商家，与 Gongsi 同一内容
 */
public class Store extends Gongsi {
	private static final long serialVersionUID = 1L;
}
