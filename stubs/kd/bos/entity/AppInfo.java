// Stand-in for the platform's app metadata: an app's id (the app number here).
package kd.bos.entity;

public class AppInfo {
    private final String id;
    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
