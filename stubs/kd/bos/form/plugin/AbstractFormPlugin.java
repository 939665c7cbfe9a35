// Stand-in for the platform's base form plugin: gives plugin code the view it is attached to.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    /** Attaches the plugin to a view (the platform does this when the form opens). */
    public void setView(IFormView view) {
        this.view = view;
    }
}
