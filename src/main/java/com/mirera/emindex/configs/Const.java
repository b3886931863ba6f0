/*
 * Shared string constants: a service namespace and a preferences name.
 */
package com.mirera.emindex.configs;

public class Const {

    public static final String SERVICE_NAMESPACE = "http://api-host.example/_api";
    public static final String MAIN_CONTEXT = "com.mirera.emindex.preferences";

}
