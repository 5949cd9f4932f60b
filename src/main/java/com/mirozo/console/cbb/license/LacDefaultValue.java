/*
 * Holds the default lac_web port, 9998, in a non-final static field.
 */
package com.mirozo.console.cbb.license;

public class LacDefaultValue
{
    public static int LAC_WEB_PORT = 9998;
}
