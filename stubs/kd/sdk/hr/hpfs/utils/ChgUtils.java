// Stand-in for the HR platform's change-record utilities: the privacy-field configuration, a JSON
// object {"entity": ["field", ...]} taken from the settings file (key "hpfs.privacyprops").
package kd.sdk.hr.hpfs.utils;

import kd.bos.servicehelper.parameter.AppSettings;

public class ChgUtils {
    public static String getPrivacyPropJson() {
        String json = AppSettings.getString("hpfs.privacyprops");
        return json == null || json.trim().isEmpty() ? "{}" : json;
    }
}
