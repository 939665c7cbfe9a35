// Stand-in for the platform's form show parameter: form id, open style, custom parameters,
// title visibility and operation status of a form to show.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private boolean showTitle = true;
    private OperationStatus status;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** Replaces all custom parameters with the given ones. */
    public void setCustomParams(Map<String, Object> params) {
        customParams.clear();
        if (params != null) {
            customParams.putAll(params);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
