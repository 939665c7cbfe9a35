// Stand-in for the platform's data-permission service (a sign-in service, not rebuilt here): it
// grants every user all data, so a user's filter on any entity matches every row.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    public static QFilter getDataPermission(long userId, String entityNumber, String permItemId) {
        return new QFilter("id", "is not null", null);
    }
}
