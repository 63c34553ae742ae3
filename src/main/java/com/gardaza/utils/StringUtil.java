/*
 * Tells whether a string is null or has zero length.
 */
package com.gardaza.utils;

public class StringUtil
{
    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }
}
