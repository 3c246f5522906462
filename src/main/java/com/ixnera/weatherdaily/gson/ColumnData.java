/*
 * One listing entry with id, title, summary text, image and link addresses, ads type, short time
 * text and type name, plus nested Weixin and Weibo blocks whose expected keys the trailing
 * comments sketch.
 */
package com.ixnera.weatherdaily.gson;

public class ColumnData {
    /**
     * id is kept as a String, so compare it as text or parse it with ConvertUtil.convertToInt.
     */
    public String id;//": "4",
    public String title;//": "外资加码 ",
    public String summery;//": "看好中国发展！大摩或将A股纳入MSCI时点提至6月 ",
    public String imgurl;//": "",
    public String linkurl;
    public String adstype;//": "NA0000",
    public String time;//": "05-09",
    public String typename;//": "",
    public Weixin weixin;//": {
//                            "wxurl": "",
//                            "wxtitle": "",
//                            "wxdesc": "",
//                            "wximg": "",
//                            "wxfriend": ""
//                     },
    public Weibo weibo;//": {
//                           "wburl": "",
//                            "wbdesc": "",
//                            "wbpic": ""
//                    },
    public String isapp;//": "2",
    public String isshare;//": "2"
}
