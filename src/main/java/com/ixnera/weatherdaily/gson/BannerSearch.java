/*
 * A banner-like entry with ads type, addresses, text, string flags and Weibo and Weixin blocks;
 * htmlheight is text, so numeric use needs parsing, e.g. with ConvertUtil.convertToFloat.
 */
package com.ixnera.weatherdaily.gson;

public class BannerSearch
{
    public String adstype;//": "WA0000",
    public String adsurl;
    public String linkurl;
    public String location;//": "欢度精彩元旦",
    public String title;//": "欢度精彩元旦",
    public String isapp;//": "2",
    public String isshare;//": "2",
    public String htmlheight;//": "0.0",
    public Weibo weibo;
    public Weixin weixin;
    public String summery;//": "1.欢度精彩元旦\n2.欢度精彩元旦\n3.欢度精彩元旦"
}
