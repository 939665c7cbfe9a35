// Stand-in for the platform's flex panel (container) metadata.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private String direction;
    private String justifyContent;
    private String alignItems;
    private boolean wrap;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }
}
