/*
 * Event carrying one immutable boolean, isShow, fixed at construction.
 */
package com.mirera.emindex.eventbus;

public class HideTabEvent {

	public final boolean isShow;

	public HideTabEvent(boolean isShow) {
		this.isShow = isShow;
	}
}
