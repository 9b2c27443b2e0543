/*
 * A home-screen tab whose page type is fixed at construction while its title and highlight change
 * as the pager moves.
 */
package model;

import page.PageType;

/**
 * One tab of the home screen: its page, title and whether it is highlighted.
 */
public class TabItem {
    private final PageType pageType;
    private String title;
    private boolean selected;

    /**
     * The title starts null and selected starts false until the setters run.
     */
    public TabItem(PageType pageType) {
        this.pageType = pageType;
    }

    public PageType getPageType() {
        return pageType;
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
