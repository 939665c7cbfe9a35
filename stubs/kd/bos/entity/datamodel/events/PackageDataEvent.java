// Stand-in for the platform's list-cell packaging event: the row being shown and the cell's
// display text a handler may set.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent {
    private final DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(DynamicObject rowData) {
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
