/*
 * Holds one process-wide, mutable CookieStore slot, null until some code assigns it.
 */
package com.galsavan.utils;

import org.apache.http.client.CookieStore;

/**
 * cookie持久化工具类
 */
public class MyCookieStore {
	public static CookieStore cookieStore = null;
}
