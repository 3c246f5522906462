/*
 * Pairs a Location with one Now reading; the air-quality adapter reads now for each card.
 */
package com.ixnera.weatherdaily.gson;

public class Gnow
{

    public Location location;

    public Now now;

    public String last_update;

}
