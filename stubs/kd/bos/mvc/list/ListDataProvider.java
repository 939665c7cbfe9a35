// Stand-in for the platform's list data provider: pages the rows of the list's entity from the
// store. Each page is a fresh collection whose rows share the page's own type, so a property
// registered on that type reaches every row of the page and no stored row.
package kd.bos.mvc.list;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ListDataProvider {
    private String entityName;

    /** The entity whose rows the list shows (the platform takes it from the list's form). */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** Rows start .. start+limit-1 of the entity, in store order. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectType pageType = new DynamicObjectType(entityName);
        DynamicObjectCollection page = new DynamicObjectCollection(pageType);
        if (entityName == null) {
            return page;
        }
        List<DynamicObject> rows = Arrays.asList(new HRBaseServiceHelper(entityName).query("", (QFilter[]) null));
        int from = Math.max(0, start);
        int to = limit < 0 ? rows.size() : (int) Math.min(rows.size(), (long) from + limit);
        for (int i = from; i < to; i++) {
            DynamicObject row = new DynamicObject(pageType);
            row.properties().putAll(rows.get(i).properties());
            page.add(row);
        }
        return page;
    }
}
