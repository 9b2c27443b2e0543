package album;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("link_image")
    private String imageLink;
    @SerializedName("package_android")
    private String androidPackage;
    @SerializedName("package_ios")
    private String iosPackage;
    @SerializedName("title_app")
    private String appTitle;

    /**
     * Only androidPackage starts as an empty string; imageLink, iosPackage and appTitle stay null
     * until set.
     */
    public AppInfo() {
        this.androidPackage = "";
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public String getIosPackage() {
        return iosPackage;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setAndroidPackage(String androidPackage) {
        this.androidPackage = androidPackage;
    }

    public void setIosPackage(String iosPackage) {
        this.iosPackage = iosPackage;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }
}
