/*
 * Room type converters that store a HashMap of FxsPOJO as one JSON text column and read it back
 * with Gson.
 */
package com.quadera.quadera.POJOs.modulos;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Converters {

    @TypeConverter
    public static HashMap<String, FxsPOJO> fromString(String value) {
        // TypeToken keeps the generic type, so the map's values come back as FxsPOJO objects
        // rather than plain maps.
        Type listType = new TypeToken<HashMap<String, FxsPOJO>>() {}.getType();
        return new Gson().fromJson(value, listType);
    }

    @TypeConverter
    public static String fromHashMap(HashMap<String, FxsPOJO> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
