// Stand-in for the platform's list view: a form view with the rows selected in the list.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {
    private final ListSelectedRowCollection selectedRows;

    public ListView(FormShowParameter formShowParameter, ListSelectedRowCollection selectedRows) {
        super(formShowParameter, null);
        this.selectedRows = selectedRows == null ? new ListSelectedRowCollection() : selectedRows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
