// Stand-in for the sibling app's business-org client: the root organisation is the setting
// bos.rootorgid of the settings file (read through the stand-ins' shared reader AppSettings).
package kd.tdc.tdcs.bussiness.infrastructure.client.org;

import kd.bos.servicehelper.parameter.AppSettings;

public interface IBizOrgUnitService {

    static IBizOrgUnitService getInstance() {
        return new SettingsBizOrgUnitService();
    }

    long getRootOrgId();

    class SettingsBizOrgUnitService implements IBizOrgUnitService {
        @Override
        public long getRootOrgId() {
            String rootOrgId = AppSettings.getString("bos.rootorgid");
            if (rootOrgId == null) {
                throw new IllegalStateException("bos.rootorgid is not set in cadm-settings.properties");
            }
            return Long.parseLong(rootOrgId.trim());
        }
    }
}
