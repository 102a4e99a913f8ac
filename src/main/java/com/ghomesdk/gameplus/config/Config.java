/*
 * The GHome server that the channels' login and order URLs are built on.
 */
package com.ghomesdk.gameplus.config;

public class Config {

    public static final String DOMAIN = "YOUR_GHOME_DOMAIN";

}
