/*
 * Holds two process-wide cookie stores as static fields, both null until assigned.
 */
package net.brinetia.fzair.air;

import org.apache.http.client.CookieStore;

public class CookieStorage {
	public static CookieStore cookieStore = null;
	public static CookieStore cookieStoreAlt = null;
}
