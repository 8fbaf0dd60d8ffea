/*
 * Holds seven key names as static strings, matching the pl, oid, val, op and path fields of
 * ConsigRequest.
 */
package com.solrania.tusker.model.request;

public class SyncRequest {
    public static String payload="pl";
    public static String id="oid";
    public static String value="val";
    public static String op="op";
    public static String path="path";
    public static String time="time";
    public static String geo="geo";
}
