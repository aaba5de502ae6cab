/*
 * Re-exports BuildConfig's debug switch as a compile-time constant, so debug-only branches can be
 * compiled out.
 */
package com.daltavio.lighterkf;

public final class DebugFlags {
	public final static boolean DEBUG = BuildConfig.DEBUG;
}
