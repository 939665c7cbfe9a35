// Stand-in for the platform's request context: who is signed in, in which org, tenant, account and
// language. One context for the process; the host (example or test) sets the user and org, the
// tenant and account come from the settings file (bos.tenantid, bos.accountid) and the language
// is zh_CN, the platform's default.
package kd.bos.context;

import kd.bos.lang.Lang;
import kd.bos.servicehelper.parameter.AppSettings;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private long orgId;
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Lang getLang() {
        return lang;
    }

    public String getTenantId() {
        return AppSettings.getString("bos.tenantid");
    }

    public String getAccountId() {
        return AppSettings.getString("bos.accountid");
    }
}
