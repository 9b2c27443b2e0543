/*
 * Keeps two in-memory maps of colours keyed by link, one for backgrounds and one for text, shared
 * through a lazily created singleton. Every method is synchronized on that instance, so threads
 * reading and writing see a consistent map. Entries are never evicted; only clear() empties both
 * maps.
 */
package app.skin;

import java.util.HashMap;
import java.util.Map;

/**
 * The card colours taken from each thumbnail, by its address; -1 when none is kept.
 */
public class ColorCache {
    private static ColorCache instance;
    private final Map<String, Integer> backgroundColors = new HashMap<>();
    private final Map<String, Integer> textColors = new HashMap<>();

    private ColorCache() {
    }

    public static synchronized ColorCache getInstance() {
        if (instance == null) {
            instance = new ColorCache();
        }
        return instance;
    }

    public synchronized int getBackgroundColor(String link) {
        Integer color = backgroundColors.get(link);
        // A stored colour of -1 cannot be told apart from a missing entry, since both return -1.
        return color == null ? -1 : color;
    }

    public synchronized void putBackgroundColor(String link, int color) {
        backgroundColors.put(link, color);
    }

    public synchronized int getTextColor(String link) {
        Integer color = textColors.get(link);
        return color == null ? -1 : color;
    }

    public synchronized void putTextColor(String link, int color) {
        textColors.put(link, color);
    }

    public synchronized void clear() {
        backgroundColors.clear();
        textColors.clear();
    }
}
