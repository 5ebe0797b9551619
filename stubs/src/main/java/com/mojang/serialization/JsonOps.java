// Stand-in for DataFixerUpper's JsonOps (not part of the mod): DynamicOps over gson trees.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }
    @Override public JsonElement createBoolean(boolean b) { return new JsonPrimitive(b); }
    @Override public JsonElement createString(String s) { return new JsonPrimitive(s); }

    @Override
    public JsonElement createList(List<JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> map) {
        JsonObject o = new JsonObject();
        map.forEach(o::add);
        return o;
    }

    private static JsonPrimitive prim(JsonElement e, String what) {
        if (e == null || !e.isJsonPrimitive()) throw new IllegalStateException("Not a " + what + ": " + e);
        return e.getAsJsonPrimitive();
    }

    @Override
    public Number getNumberValue(JsonElement input) {
        JsonPrimitive p = prim(input, "number");
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        if (!p.isNumber()) throw new IllegalStateException("Not a number: " + input);
        return p.getAsNumber();
    }

    @Override
    public boolean getBooleanValue(JsonElement input) {
        JsonPrimitive p = prim(input, "boolean");
        return p.isBoolean() ? p.getAsBoolean() : getNumberValue(input).intValue() != 0;
    }

    @Override
    public String getStringValue(JsonElement input) {
        JsonPrimitive p = prim(input, "string");
        // Only JSON strings pass here; the library's JsonOps also returns a number primitive as
        // its text.
        if (!p.isString()) throw new IllegalStateException("Not a string: " + input);
        return p.getAsString();
    }

    @Override
    public List<JsonElement> getList(JsonElement input) {
        if (input == null || !input.isJsonArray()) throw new IllegalStateException("Not a list: " + input);
        List<JsonElement> out = new ArrayList<>();
        input.getAsJsonArray().forEach(out::add);
        return out;
    }

    @Override
    public Map<String, JsonElement> getMap(JsonElement input) {
        if (input == null || !input.isJsonObject()) throw new IllegalStateException("Not a map: " + input);
        Map<String, JsonElement> out = new LinkedHashMap<>();
        // JSON null values are kept as JsonNull, so a field set to null fails to read; the
        // library's JsonOps treats them as absent.
        input.getAsJsonObject().entrySet().forEach(e -> out.put(e.getKey(), e.getValue()));
        return out;
    }
}
