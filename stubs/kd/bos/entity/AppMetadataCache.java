// Stand-in for the platform's app metadata cache: an app is known when the settings file has
// keys for it ("<appKey>.<paramKey>"); unknown apps give null.
package kd.bos.entity;

import kd.bos.servicehelper.parameter.AppSettings;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appKey) {
        return appKey != null && AppSettings.hasApp(appKey) ? new AppInfo(appKey) : null;
    }
}
