/*
 * Groups a city-wide City reading with per-station Station readings; the air-quality adapter reads
 * city.aqi and iterates stations.
 */
package com.ixnera.weatherdaily.gson;

import java.util.List;

public class Air
{

    public City city;

    public List<Station> stations;

}
