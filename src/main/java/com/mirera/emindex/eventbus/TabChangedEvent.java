/*
 * Event carrying one immutable int, mTab, fixed at construction.
 */
package com.mirera.emindex.eventbus;

public class TabChangedEvent {

	public final int mTab;

	public TabChangedEvent(int tab) {
		mTab = tab;
	}
}
