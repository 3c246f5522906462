/*
 * One row of city data with names, country, parent city and province, all kept as text.
 */
package com.ixnera.weatherdaily.gson;

public class CityItem
{
    public String NAVICAT_ROWID;
    public String cid;
    public String city;
    public String ecity;
    public String country;
    public String parentcity;
    public String province;
    public String eprovince;
    public String field5;


}
