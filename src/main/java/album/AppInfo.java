package album;

public class AppInfo {
    @h8.c_2("link_image")
    private String imageLink;
    @h8.c_2("package_android")
    private String androidPackage;
    @h8.c_2("package_ios")
    private String iosPackage;
    @h8.c_2("title_app")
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
