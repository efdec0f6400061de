package com.ralrano.java.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the objects of one class whose fields equal the given values.
 */
public class RalranoQuery {
    private final String className;
    private final Map<String, Object> where = new HashMap<>();

    public RalranoQuery(String className) {
        this.className = className;
    }

    /**
     * Keeps only objects whose field {@code key} equals {@code value}; a later call for the same
     * key replaces the earlier value.
     */
    public RalranoQuery whereEqualTo(String key, Object value) {
        where.put(key, RalranoObjectEncoder.INSTANCE.encode(value));
        return this;
    }

    public void findInBackground(final RalranoCallBack<List<RalranoObject>> callback) {
        Map<String, Object> query = new HashMap<>();
        query.put("where", new HashMap<>(where));
        RalranoObjectStorage.objectStorageApiService.Query(className, query).enqueue(
                RalranoClient.toRetrofitCallBack(callback, null,
                        new RalranoResponse.ConvertResponseBody<JsonArray, List<RalranoObject>>() {
                            @Override
                            public List<RalranoObject> convert(JsonArray rawResponse) {
                                List<RalranoObject> objects = new ArrayList<>();
                                for (JsonElement element : rawResponse) {
                                    objects.add(RalranoObject.fromJson(element.getAsJsonObject(), className));
                                }
                                return objects;
                            }
                        }));
    }
}
