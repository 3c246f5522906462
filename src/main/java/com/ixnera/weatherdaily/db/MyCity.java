/*
 * Holds one saved city as a LitePal row: extending DataSupport lets instances be stored and
 * queried, and each private field becomes a column. Besides names and codes, it caches the raw
 * JSON text of several weather replies, which the forecast and air-quality pages parse back into
 * objects when they build their lists. Refreshes write new JSON into the row whose cid matches the
 * reply, using a fresh instance with only the changed fields set, so other columns keep their
 * stored values.
 */
package com.ixnera.weatherdaily.db;

import org.litepal.crud.DataSupport;

public class MyCity extends DataSupport {
    private String city;                        //城市名
    private String ecity;                       //城市英文名
    private String country;                     //国家名
    private String province;                    //省份
    private String eprovince;                   //省份英文名
    private String code;                        //实况天气代码
    private String temperature;                 //实况气温
    /**
     * Raw JSON of the current-weather reply, not a summary; both fragments parse it with
     * Utility.handleGnowResponse to get the city name and id, and refreshGnow rewrites it.
     */
    private String nowcontet;                   //实况天气
    private String dailycontent;                    //json格式的定性天气
    private String hourlycontent;                   //json格式的逐小时天气
    private String suggestioncontent;               //json格式的生活建议
    private String stationscontent;                 //json格式的空气质量
    private String bannercontent;
    /**
     * JSON text parsed by Utility.handleADColumnResponse when the forecast page loads its lists.
     */
    private String adcolunmcontent;
    /**
     * Key matched by updateAll("cid=?", ...) in both fragments; a refresh only reaches a row whose
     * cid equals the id found in the reply.
     */
    private String cid;                       //城市的id唯一

    public String getBannercontent() {
        return bannercontent;
    }

    public void setBannercontent(String bannercontent) {
        this.bannercontent = bannercontent;
    }



    public String getDailycontent() {
        return dailycontent;
    }

    public void setDailycontent(String dailycontent) {
        this.dailycontent = dailycontent;
    }

    public String getHourlycontent() {
        return hourlycontent;
    }

    public void setHourlycontent(String hourlycontent) {
        this.hourlycontent = hourlycontent;
    }



    public String getStationscontent() {
        return stationscontent;
    }

    public void setStationscontent(String stationscontent) {
        this.stationscontent = stationscontent;
    }

    public String getAdcolunmcontent() {
        return adcolunmcontent;
    }

    public void setAdcolunmcontent(String adcolunmcontent) {
        this.adcolunmcontent = adcolunmcontent;
    }

    public String getSuggestioncontent() {
        return suggestioncontent;
    }

    public void setSuggestioncontent(String suggestioncontent) {
        this.suggestioncontent = suggestioncontent;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getNowcontet() {
        return nowcontet;
    }

    public void setNowcontet(String nowcontet) {
        this.nowcontet = nowcontet;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEcity() {
        return ecity;
    }

    public void setEcity(String ecity) {
        this.ecity = ecity;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getEprovince() {
        return eprovince;
    }

    public void setEprovince(String eprovince) {
        this.eprovince = eprovince;
    }
}
