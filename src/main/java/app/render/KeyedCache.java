package app.render;

import java.util.HashMap;

import app.clean.Results;
import kotlin.text.StringsKt;


public abstract class KeyedCache {
	public static final Object lock = new Object();
	public static final HashMap cache = new HashMap();

	/**
	 * Null or blank keys always miss.
	 */
	public static Results getCached(String key) {
		if (key != null && !StringsKt.isBlank(key) && cache.containsKey(key)) {
			return (Results) cache.get(key);
		}
		return null;
	}

	public static void putCached(String key, Results results) {
		// Writes hold the lock but getCached reads without it.
		synchronized (lock) {
			cache.put(key, results);
		}
	}
}
