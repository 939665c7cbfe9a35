/*
 * Data-permission filters for the bill lists a user may see. Callers add their own filters to the
 * returned list, so it is always a new mutable list.
 */
package kd.tdc.cadm.bussiness.infrastructure.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionUtil {

    /**
     * The user's data-permission filter on entity for the permission item, as the platform's
     * data-permission service gives it.
     */
    public static List<QFilter> getPermissionQFilter(String entity, long userId, String permItemId) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(PermissionServiceHelper.getDataPermission(userId, entity, permItemId));
        return filters;
    }
}
