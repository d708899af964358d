/*
 * Groups values under keys as a HashMap of LinkedHashSets. The first put for a key creates its
 * set, no set is ever removed, and getAll hands back the live set.
 */
package com.fenrito.android.platform.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一个键对应多个值的Map，同一键下的值不重复，保持加入顺序
 */
public class MultiMap<K, V> {

    private final Map<K, Set<V>> map = new HashMap<>();

    public void put(K key, V value) {
        Set<V> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        set.add(value);
    }

    /**
     * @return 该键下的值集合（修改它即修改本Map），键不存在时为 null
     */
    public Set<V> getAll(K key) {
        return map.get(key);
    }
}
