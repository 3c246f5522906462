/*
 * City-wide air readings, with every value, including aqi and each pollutant amount, held as a
 * String.
 */
package com.ixnera.weatherdaily.gson;

public class City {
    public String aqi;
    public String pm25;
    public String pm10;
    public String so2;
    public String no2;
    public String co;
    public String o3;
    public String quality;
    public String primary_pollutant;
    public String last_update;


}
