/*
 * One station's readings and coordinates, all as strings; the adapter shows station, aqi and pm25
 * in one row per entry.
 */
package com.ixnera.weatherdaily.gson;

public class Station
{

    public String station;

    public String aqi;

    public String latitude;

    public String longitude;

    public String so2;
    public String no2;

    public String co;

    public String o3;

    public String primary_pollutant;

    public String pm10;

    public String pm25;

    public String last_update;

}
