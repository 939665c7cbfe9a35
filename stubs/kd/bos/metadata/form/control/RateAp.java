// Stand-in for the platform's rating control metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class RateAp extends ControlAp {
    private boolean allowHalf;
    private int showTextType;
    private String lock;

    public void setAllowHalf(boolean allowHalf) {
        this.allowHalf = allowHalf;
    }

    public void setShowTextType(int showTextType) {
        this.showTextType = showTextType;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }
}
