/*
 * Holds one SuggestionItem per topic, each with a brief and a details string. The adapter reads
 * the brief of only nine of them (dressing, sport, car_washing, flu, uv, makeup, sunscreen, travel
 * and umbrella), so if any of those nine is null, binding the card throws a NullPointerException.
 */
package com.ixnera.weatherdaily.gson;

public class Suggestion
{

    public SuggestionItem ac;
    public SuggestionItem air_pollution;
    public SuggestionItem airing;
    public SuggestionItem allergy;
    public SuggestionItem beer;
    public SuggestionItem boating;
    public SuggestionItem car_washing;
    public SuggestionItem chill;
    public SuggestionItem comfort;
    public SuggestionItem dating;
    public SuggestionItem dressing;
    public SuggestionItem fishing;
    public SuggestionItem flu;
    public SuggestionItem hair_dressing;
    public SuggestionItem kiteflying;
    public SuggestionItem makeup;
    public SuggestionItem morning_sport;
    public SuggestionItem night_life;
    public SuggestionItem road_condition;
    public SuggestionItem sport;
    public SuggestionItem travel;
    public SuggestionItem traffic;
    public SuggestionItem mood;
    public SuggestionItem shopping;
    public SuggestionItem sunscreen;
    public SuggestionItem uv;
    public SuggestionItem umbrella;

    /**
     * Non-static inner class, so each item belongs to an enclosing Suggestion instance.
     */
    public class SuggestionItem {
        public String brief;

        public String details;
    }

}
