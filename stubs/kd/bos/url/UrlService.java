// Stand-in for the platform's URL service: the domain URL comes from the settings file
// (key "bos.domaincontexturl").
package kd.bos.url;

import kd.bos.servicehelper.parameter.AppSettings;

public class UrlService {
    public static String getDomainContextUrl() {
        return AppSettings.getString("bos.domaincontexturl");
    }
}
