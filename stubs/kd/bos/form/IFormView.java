// Stand-in for the platform's form view interface: the view a form plugin works on.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    /** The parameter this view was opened with; custom parameters set on it stay readable here. */
    FormShowParameter getFormShowParameter();

    /** Shows a child form; the stand-in views keep each parameter shown. */
    void showForm(FormShowParameter parameter);
}
