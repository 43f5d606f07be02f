/*
 * Holds two static, non-final URL strings that any class can read or reassign.
 */
package com.acme.hsrpkyccustomer.utils;

public class BaseUrl {

    public static String baseurl = "http://203.0.113.10:90/telecaller/Photo/main_url_api/url_api.php?Action=getUrl&appName=rto_dealer";
    /**
     * Ends with a slash, so an appended name forms a full path.
     */
    public static String imageurl = "http://images.example/cmpny_app/sig/img/events/";


}
