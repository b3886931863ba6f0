/*
 * Event carrying one immutable methodId string, fixed at construction.
 */
package com.mirera.emindex.eventbus;

public class TherapistFindEvent {

	public final String methodId;

	public TherapistFindEvent(String methodId) {
		this.methodId = methodId;
	}
}
