/*
 * Names registration kinds as string codes in public static fields, which are not final.
 */
package com.obbetix.eim.bean;

public class RegistrationType
{
    public static String QUICK = "fast";
    public static String PHONE = "phone";
    public static String THIRDPART = "thirdpart";
    public static String NORMALUSER = "common";
}
