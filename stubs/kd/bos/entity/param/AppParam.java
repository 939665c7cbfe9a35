// Stand-in for the platform's app-parameter key: which app, view type, org and account book.
package kd.bos.entity.param;

public class AppParam {
    private final String appId;
    private final String viewType;
    private final Long orgId;
    private final Long actBookId;

    public AppParam(String appId, Long orgId) {
        this(appId, null, orgId, null);
    }

    public AppParam(String appId, String viewType, Long orgId, Long actBookId) {
        this.appId = appId;
        this.viewType = viewType;
        this.orgId = orgId;
        this.actBookId = actBookId;
    }

    public String getAppId() {
        return appId;
    }
}
