/*
 * Gathers fixed app-wide values in one place. These are a default coordinate pair, the mayday
 * status names, base addresses for the API and web servers, and relative endpoint and guide-page
 * paths. It also holds two header description strings and a rescue center number. It has only
 * static final fields and no methods.
 */
package cn.com.telnolor.mayday.util;

public class ConfigurationConstants {
    /**
     * These are boxed Double values rather than primitives; 90 and 180 are the upper limits of
     * valid latitude and longitude.
     */
    public static final Double DEFAULT_LATITUDE = 90.0;
    public static final Double DEFAULT_LONGITUDE = 180.0;
    /**
     * Status names are exact upper-case strings, so matching them with equals is case-sensitive.
     */
    public static final String MAYDAY_STATUS_COMPLETED = "COMPLETED";
    public static final String MAYDAY_STATUS_CREATED = "CREATED";
    public static final String MAYDAY_STATUS_PROCESSING = "PROCESSING";
    public static final String MAYDAY_STATUS_WAITING_FOR_CONFIRMATION_TO_COMPLETE = "WAITING_FOR_CONFIRMATION_TO_COMPLETE";
    /**
     * Both base addresses end with a slash and no relative path below starts with one, so plain
     * concatenation of a base and a path yields exactly one separator.
     */
    public static final String NETWORKINGAPI_BASIC =  "http://api-service.example/";
    public static final String NETWORKING_WEB_BASIC =  "http://203.0.113.10/";
    public static final String NETWORKINGAPI_PARAMETER_GET_AED_AROUND = "aed/location/around";
    public static final String NETWORKINGAPI_PARAMETER_CREATE_MAYDAY = "mayday";
    public static final String NETWORKINGAPI_PARAMETER_CONTINUE_MAYDAY = "mayday/continueMayday";
    public static final String NETWORKINGAPI_PARAMETER_COMPLETE_MAYDAY = "mayday/complete/confirm";
    public static final String NETWORKINGAPI_PARAMETER_GET_MAYDAY_STATUS = "mayday/maydayId";
    /**
     * Each header constant is one literal string of quoted key and value pairs in brackets;
     * nothing in this class splits it into separate headers.
     */
    public static final String NETWORKINGAPI_HEADER_AEDCONTROLLER = "['access-control-max-age': '3600','connection': 'close','access-control-allow-methods': 'POST, GET, PUT, OPTIONS, DELETE','transfer-encoding': 'Identity','access-control-allow-origin': '*','date': 'Fri, 27 Nov 2015 15:21:49 GMT','content-type': 'application/json;charset=UTF-8','server': 'Apache-Coyote/1.1','access-control-allow-headers': 'Origin, X-Requested-With, Content-Type, Accept','x-application-context': 'application:9000']";
    public static final String NETWORKINGAPI_HEADER_MAYDAYCONTROLLER = "['access-control-max-age': '3600','access-control-allow-methods': 'POST, GET, PUT, OPTIONS, DELETE','transfer-encoding': 'Identity','access-control-allow-origin': '*','date': 'Fri, 27 Nov 2015 15:11:05 GMT','content-type': 'application/json;charset=UTF-8','server': 'Apache-Coyote/1.1','access-control-allow-headers': 'Origin, X-Requested-With, Content-Type, Accept','x-application-context': 'application:9000']";
    /**
     * Kept as a String, so any leading zeros or non-digit characters are preserved as written.
     */
    public static final String RESCUE_CENTER_TEL = "12345678";
    //webview
    public static final String NETWORKINGAPI_WEBVIEW_CPR_CC = "guide/ChestCompression.html";
    /**
     * Guide page paths follow the same relative form as the API paths, with no leading slash.
     */
    public static final String NETWORKINGAPI_WEBVIEW_CPR_AR = "guide/ArtificialRespiration.html";
    public static final String NETWORKINGAPI_WEBVIEW_CPR_NOTE = "guide/CprNote.html";
    public static final String NETWORKINGAPI_WEBVIEW_CPR_INTRODUCTION = "guide/CprIntroduction.html";
    public static final String NETWORKINGAPI_WEBVIEW_AED_NOTE = "guide/AedNote.html";
    public static final String NETWORKINGAPI_WEBVIEW_AED_INTRODUCE = "guide/AedIntroduction.html";
    public static final String NETWORKINGAPI_WEBVIEW_AED_USE = "guide/AedUse.html";

}
