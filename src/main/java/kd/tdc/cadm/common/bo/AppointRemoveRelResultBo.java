/*
 * Outcome of writing appointment and dismissal experiences: whether every save succeeded, the
 * error messages by source row id, the source row id of each experience id, and the type status
 * ("0", "1", "2") telling rollbackDataStatus which source rows to reset.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;
import java.util.Map;

public class AppointRemoveRelResultBo implements Serializable {
    private static final long serialVersionUID = 2844037302598987454L;

    private boolean success;
    private final Map<Long, String> errorMap;
    private final Map<Long, Long> idMap;
    private String appointTypeStatus;

    public AppointRemoveRelResultBo(boolean success, Map<Long, String> errorMap, Map<Long, Long> idMap) {
        this.success = success;
        this.errorMap = errorMap;
        this.idMap = idMap;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Map<Long, String> getErrorMap() {
        return errorMap;
    }

    public Map<Long, Long> getIdMap() {
        return idMap;
    }

    public String getAppointTypeStatus() {
        return appointTypeStatus;
    }

    public void setAppointTypeStatus(String appointTypeStatus) {
        this.appointTypeStatus = appointTypeStatus;
    }
}
