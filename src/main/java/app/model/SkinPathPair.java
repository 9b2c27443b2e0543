/*
 * Pairs an immutable save-as name with a download link; both are set once, with no null check.
 */
package app.model;

/**
 * A file to download: the name it is saved under and its address.
 */
public class SkinPathPair {
    private final String name;
    private final String link;

    public SkinPathPair(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
