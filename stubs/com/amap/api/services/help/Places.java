package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the AMap search stand-in (no SDK class): the small place list (stubs/data/places.json)
 * that stands for the maker's place database.
 */
public class Places {
    private static List<Tip> places;

    /**
     * The places whose names contain the keyword, in list order.
     */
    public static synchronized List<Tip> matching(String keyword) {
        if (places == null) {
            places = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("/data/places.json")) {
                for (JsonNode place : new ObjectMapper().readTree(in)) {
                    places.add(new Tip(place.get("poiId").asText(), place.get("name").asText(),
                            new LatLonPoint(place.get("latitude").asDouble(), place.get("longitude").asDouble())));
                }
            } catch (IOException e) {
                throw new IllegalStateException("place list unreadable", e);
            }
        }
        List<Tip> found = new ArrayList<>();
        for (Tip place : places) {
            if (place.getName().contains(keyword)) {
                found.add(place);
            }
        }
        return found;
    }
}
