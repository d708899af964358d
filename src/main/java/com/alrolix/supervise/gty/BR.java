/*
 * Bindable property ids for data binding, where _all refers to every property at once.
 */
package com.alrolix.supervise.gty;

public class BR {
	public final static int _all = 0;
	public final static int listener = 1;
	public final static int page = 2;
	public final static int title = 3;
	public final static int total = 4;
}
