/*
 * Pairs a Location with its Air data; the adapter reads air.city.aqi and air.stations.
 */
package com.ixnera.weatherdaily.gson;

public class Gstations
{

    public Location location;

    public Air air;

    public String last_update;

}
