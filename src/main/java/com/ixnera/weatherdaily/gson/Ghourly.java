/*
 * Pairs a Location with a list of Hourly entries; unlike its siblings, it has no update stamp.
 */
package com.ixnera.weatherdaily.gson;

import java.util.List;

public class Ghourly
{

    public Location location;

    public List<Hourly> hourly;

}
