package com.mirera.emindex;

@SuppressWarnings({ "UnusedDeclaration", "unused" })

public final class Manifest {

	// Holds the app's own permission name as a string constant.
	public static final class permission {
		/**
		 * Allows an application to receive data from Google Maps Android API v2
		 */
		public static final String MAPS_RECEIVE = "com.mirera.emindex.permission.MAPS_RECEIVE";
	}
}
