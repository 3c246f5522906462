/*
 * Entry with ads type, title, several device-named address fields, description and link addresses,
 * string flags, a time value and Weixin and Weibo blocks; time is text, so parse it with
 * ConvertUtil.convertToInt(time, default).
 */
package com.ixnera.weatherdaily.gson;

public class ScreenData {
    public String adstype;//": "WS0001",
    public String title;
    public String adspathurl_iphonex;//": "www.baidu.com",
    public String iphone6plus;//": "www.baidu.com",
    public String descurl;//": "www.baidu.com",
    public String isapp;//": "2",
    public String isshare;//": "2",
    public String time;//": "4"
    public Weixin weixin;
    public Weibo weibo;
    public String iphone6;
    public String linkurl;
    public String iphone5;
}
