/*
 * A plain mutable pair of a language's remote config code and its display name; both stay null
 * until their setters run.
 */
package model;

/**
 * A language of the Language tab: its code (a remote config entry such as "_English") and name.
 */
public class LanguageItem {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
