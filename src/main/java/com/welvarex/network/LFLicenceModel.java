package com.welvarex.network;

/**
 * Licence info reply, parsed with fastjson: where to fetch the licence and its MD5.
 */
public class LFLicenceModel {
    public String lic_url;
    public String md5;
}
