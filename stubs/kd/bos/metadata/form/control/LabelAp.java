// Stand-in for the platform's label control metadata.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    private LocaleString name;
    private String foreColor;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
