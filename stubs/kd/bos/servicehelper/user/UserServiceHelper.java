// Stand-in for the platform's user service: the signed-in user (RequestContext's user id) as its
// bos_user row from the store, or null when no such row is stored.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UserServiceHelper {
    public static DynamicObject getCurrentUser(String selectProperties) {
        return new HRBaseServiceHelper("bos_user").queryOne(selectProperties, RequestContext.get().getCurrUserId());
    }
}
