/*
 * Event with no fields; its type alone is the message posted.
 */
package com.mirera.emindex.eventbus;

public class DataUpdatedEvent {}
