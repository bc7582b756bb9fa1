/*
 * Process-wide holder of a string map and two name lists, created on the first getInstance call
 * and returned unchanged afterwards. Callers read and write the public collections directly.
 */
package com.dorvinex.ichess.util.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding a string map and two lists of names<br/>
 */
public class StoreCache {
    private static StoreCache instance = null;
    
    public Map<String,String> entries = new HashMap<>();

    public List<String> primaryNames = new ArrayList<>();
    
    public List<String> secondaryNames = new ArrayList<>();

    private StoreCache() {
    }

    public static StoreCache getInstance() {
        if (instance == null) {
            instance = new StoreCache();
        }
        return instance;
    }

    /**
     * Merges primary then secondary names in first-seen order without duplicates: primary [a, b,
     * a] and secondary [b, c] give [a, b, c]. Builds a new list on every call.
     */
    public List<String> getUniqueNames(){
        List<String> set = new ArrayList<>();
        for (String primaryName : primaryNames) {
            if (set.contains(primaryName))
                continue;
            set.add(primaryName);
        }
        for (String secondaryName : secondaryNames) {
            if (set.contains(secondaryName))
                continue;
            set.add(secondaryName);
        }
        return set;
    }
}
