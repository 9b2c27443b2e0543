/*
 * The three outcomes a dialog caller branches on; the values carry no data.
 */
package enums;

/**
 * Which way a yes/no dialog was answered; KEY_CANCEL when no dialog could be shown.
 */
public enum DialogResult {
    KEY_POSITIVE_BUTTON,
    KEY_NEGATIVE_BUTTON,
    KEY_CANCEL
}
