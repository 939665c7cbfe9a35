// Stand-in for the platform's form data model: the record a form edits.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();

    /** The record; the flag (whether entry rows are included) makes no difference here. */
    DynamicObject getDataEntity(boolean includeEntry);
}
