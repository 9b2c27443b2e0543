/*
 * An entry of the page strip whose shown number is derived from its stored index, with a title and
 * a selection flag.
 */
package model;

/**
 * One page of an album's page strip: its index from 0, shown as the number index + 1.
 */
public class NumberPage {
    private int index;
    private String title;
    private boolean selected;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Computed, not stored: index 0 gives 1 and index 4 gives 5, so setIndex alone changes it.
     */
    public int getPageNumber() {
        return index + 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
