// Stand-in for the platform's system-parameter service: an app's parameter comes from the
// settings file (AppSettings), key "<appId>.<paramKey>"; the org and view type are not told apart.
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    public static Object loadAppParameterFromCache(AppParam appParam, String paramKey) {
        return AppSettings.get(appParam.getAppId(), paramKey);
    }
}
