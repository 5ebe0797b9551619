// Stand-in for DataFixerUpper's DynamicOps (not part of the mod): the data format a Codec reads and writes.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number n);

    T createBoolean(boolean b);

    T createString(String s);

    T createList(List<T> list);

    T createMap(Map<String, T> map);

    /** Each getter throws IllegalStateException when the input has another shape. */
    Number getNumberValue(T input);

    boolean getBooleanValue(T input);

    String getStringValue(T input);

    List<T> getList(T input);

    Map<String, T> getMap(T input);
}
