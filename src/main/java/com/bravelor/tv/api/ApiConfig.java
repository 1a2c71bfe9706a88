/*
 * Holds two public, reassignable static settings: the gateway base address and the app name.
 */
package com.bravelor.tv.api;

public class ApiConfig {

    public static String BASE_URL = "https://gateway.example/tv";

    public static String APP_NAME = "tv";

}
