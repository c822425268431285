/*
 * As a plain HashMap, a missing key reads as null, which RequestTask treats as neither POST nor
 * POST_FILE.
 */
package com.brivitec.brivitec.network;

import java.util.HashMap;

/**
 * 请求参数："url" 和 "httpmethod"（GET、POST、POST_FILE）
 */
public class TaskParams extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
