package com.amap.api.services.help;

/**
 * Stand-in for AMap's input-tip query: the keyword typed, in a city.
 */
public class InputtipsQuery {
    final String keyword;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }
}
