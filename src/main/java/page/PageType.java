/*
 * The declaration order doubles as the tab and pager order, so fromPosition maps a position by
 * ordinal.
 */
package page;

/**
 * The home screen's pages, in the order of their tabs and of the pager.
 */
public enum PageType {
    KEY_NEW,
    KEY_TREND,
    KEY_STORE,
    KEY_LANGUAGE,
    KEY_YOURS;

    /** The page at a pager position, or null past the last one. */
    public static PageType fromPosition(int position) {
        // E.g. position 2 gives KEY_STORE, while -1 or 5 gives null, so callers must handle a
        // missing page.
        PageType[] types = values();
        return position >= 0 && position < types.length ? types[position] : null;
    }
}
