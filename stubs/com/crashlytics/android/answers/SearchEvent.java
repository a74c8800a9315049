// Local stand-in for com.crashlytics.android.answers.SearchEvent (Fabric Answers, not on Maven Central): a search event and its attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class SearchEvent {
    private final Map<String, Object> atributos = new LinkedHashMap<>();

    public SearchEvent putQuery(String query) {
        atributos.put("query", query);
        return this;
    }

    public SearchEvent putCustomAttribute(String key, String value) {
        atributos.put(key, value);
        return this;
    }

    public SearchEvent putCustomAttribute(String key, Number value) {
        atributos.put(key, value);
        return this;
    }
}
