/*
 * Base class with a private constructor, so only its nested, empty PerformanceCounterOff subclass
 * can extend it.
 */
package com.galvetec.app.panoramagp3;

public class PerformanceCounter {

	private PerformanceCounter() {
	}

	public static final class PerformanceCounterOff extends PerformanceCounter {

		public PerformanceCounterOff() {
			super();
		}
	}
}
