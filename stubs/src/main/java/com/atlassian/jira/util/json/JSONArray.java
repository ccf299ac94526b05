// Stand-in for Jira's JSONArray (Jira is not served by Maven Central): parses its JSON text with Gson.
package com.atlassian.jira.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JSONArray {
    private final JsonArray array;

    public JSONArray(String source) throws JSONException {
        try {
            array = JsonParser.parseString(source).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new JSONException("not a JSON array: " + source);
        }
    }

    public int length() {
        return array.size();
    }

    public Object get(int index) throws JSONException {
        JsonElement element = array.get(index);
        // Numbers and booleans come back as String, where Jira's JSONArray gives them typed.
        return element.isJsonPrimitive() ? element.getAsString() : element;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
