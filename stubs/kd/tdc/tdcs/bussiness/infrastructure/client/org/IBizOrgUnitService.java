// Stand-in for the sibling app's business-org client: the root organisation is the setting
// bos.rootorgid of the settings file, read as ExternalService.getSystemParam reads settings.
package kd.tdc.tdcs.bussiness.infrastructure.client.org;

import kd.tdc.tdcs.bussiness.application.external.ExternalService;

public interface IBizOrgUnitService {

    static IBizOrgUnitService getInstance() {
        return new SettingsBizOrgUnitService();
    }

    long getRootOrgId();

    class SettingsBizOrgUnitService implements IBizOrgUnitService {
        @Override
        public long getRootOrgId() {
            Object rootOrgId = ExternalService.getSystemParam("bos", "rootorgid");
            if (rootOrgId == null) {
                throw new IllegalStateException("bos.rootorgid is not set in cadm-settings.properties");
            }
            return Long.parseLong(rootOrgId.toString().trim());
        }
    }
}
