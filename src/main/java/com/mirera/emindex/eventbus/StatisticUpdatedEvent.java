/*
 * Event with no fields; receivers act on its type alone.
 */
package com.mirera.emindex.eventbus;

public class StatisticUpdatedEvent {}
