/*
 * Three Weibo strings, wburl, wbdesc and wbpic, embedded in Banner, BannerSearch, ColumnData and
 * ScreenData entries.
 */
package com.ixnera.weatherdaily.gson;

public class Weibo
{
    public String wburl;
    public String wbdesc;
    public String wbpic;
}
