/*
 * One entry of a city list; index is an int, while the other fields, including type, are strings.
 */
package com.ixnera.weatherdaily.gson;

public class HotCity {
    //{"index":"1","cname":"北京","pinyin":"beijing","type":"1","city":"北京-安定门"}],
    public int index;
    public String cname;
    public String pinyin;
    public String type;
    public String city;

}
