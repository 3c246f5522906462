/*
 * One banner entry: title, image and link addresses, string flags, and nested Weibo and Weixin
 * blocks.
 */
package com.ixnera.weatherdaily.gson;

public class Banner {
    public String title;
    public String imgurl;
    public String linkurl;
    public String isapp;//": "2",
    public String isshare;//": "2",
    public Weibo weibo;
    public Weixin weixin;
    public String summery;

}
