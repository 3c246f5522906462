/*
 * Five Weixin strings embedded alongside Weibo in Banner, BannerSearch, ColumnData and ScreenData
 * entries.
 */
package com.ixnera.weatherdaily.gson;

public class Weixin
{
    public String wxurl;
    public String wxtitle;
    public String wxdesc;
    public String wximg;
    public String wxfriend;
}
