/*
 * Process-wide map from string keys to Results, with reads and writes serialized on one static
 * lock.
 */
package app.render;

import java.util.HashMap;

import app.clean.Results;
import kotlin.text.StringsKt;


public abstract class KeyedCache {
	public static final Object lock = new Object();
	public static final HashMap cache = new HashMap();

	public static Results getCached(String key) {
		synchronized (lock) {
			// Null or blank keys always read as a miss, even if putCached stored them.
			if (key != null && !StringsKt.isBlank(key) && cache.containsKey(key)) {
				return (Results) cache.get(key);
			}
			return null;
		}
	}

	public static void putCached(String key, Results results) {
		// Writes and getCached reads both hold the lock.
		synchronized (lock) {
			cache.put(key, results);
		}
	}
}
