/*
 * Static, app-wide values that any class can read or overwrite; SetTone writes selUrl before
 * opening the contact picker.
 */
package com.si.iphone11ringtone.utils;

public class Const {

    public static  String selTone;
    public static String onlineUrl;
    public static String selFile;
    public static int selType;
    public static String data="data";
    public static String selUrl;
}
