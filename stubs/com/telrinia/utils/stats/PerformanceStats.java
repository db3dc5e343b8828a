/*
 * Stand-in for the maker's utility library, which is not available here: counts the start,
 * finish and failed events registered for each id.
 */
package com.telrinia.utils.stats;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class PerformanceStats {

	private static final PerformanceStats instance = new PerformanceStats();

	private final ConcurrentMap<String, AtomicLong> counts = new ConcurrentHashMap<String, AtomicLong>();

	public static PerformanceStats getInstance() {
		return instance;
	}

	public void registerStartEvent(String id) {
		count(id + ".start");
	}

	public void registerFinishEvent(String id) {
		count(id + ".finish");
	}

	public void registerFailedEvent(String id) {
		count(id + ".failed");
	}

	private void count(String key) {
		counts.putIfAbsent(key, new AtomicLong());
		counts.get(key).incrementAndGet();
	}
}
