/*
 * Pairs a key string with a raw Comparator that orders items under that key.
 */
package app.clean.model;

import java.util.Comparator;

public class SortOption {
    public String key;
    public Comparator comparator;

    public SortOption(String key, Comparator comparator) {
        this.key = key;
        this.comparator = comparator;
    }
}
