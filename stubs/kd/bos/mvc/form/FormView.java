// Stand-in for the platform's form view: holds the model and the parameter it was opened with,
// and keeps every form shown from it, in order, where a caller can read them.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter == null ? new FormShowParameter() : formShowParameter;
        this.model = model;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /** The forms shown from this view, oldest first. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
