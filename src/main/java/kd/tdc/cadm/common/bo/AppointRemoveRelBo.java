/*
 * The rows HrAppointRemoveRelService turns into appointment and dismissal experiences. The caller
 * fills one of the three source lists (nominate bills, appointment relations, dismissal
 * relations); each processing batch then gets its own bo carrying the type status ("0" nominate
 * bills, "1" appointment relations, "2" dismissal relations), the batch rows, the data preloaded
 * for them and the experiences to save.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AppointRemoveRelBo implements Serializable {
    private static final long serialVersionUID = 5739392000348644209L;

    private List<DynamicObject> appointRelList;
    private List<DynamicObject> removeRelList;
    private List<DynamicObject> paramNominateBillList;

    private String appointTypeStatus;
    private List<DynamicObject> appointRemoveRelList;
    private List<DynamicObject> saveAppointRemoveRelList;
    private List<DynamicObject> queryNominateBillList;
    private List<DynamicObject> appointRecordList;
    private List<DynamicObject> disMissRecordList;
    private List<DynamicObject> hrAppointRemoveRelList;
    private List<DynamicObject> releaseBillList;
    private List<DynamicObject> empPosOrgRelList;
    private List<DynamicObject> existHrAppointRemoveRelList;

    public AppointRemoveRelBo() {
    }

    public AppointRemoveRelBo(List<DynamicObject> appointRelList, List<DynamicObject> removeRelList,
                              List<DynamicObject> paramNominateBillList) {
        this.appointRelList = appointRelList;
        this.removeRelList = removeRelList;
        this.paramNominateBillList = paramNominateBillList;
    }

    /**
     * The field of a source row that holds the nominate bill id: the row's own id for nominate
     * bills ("0"), appointid for appointment relations ("1"), dismissbillid for dismissal
     * relations ("2").
     */
    public String getAppointRemoveRelKey() {
        if ("1".equals(appointTypeStatus)) {
            return "appointid";
        }
        if ("2".equals(appointTypeStatus)) {
            return "dismissbillid";
        }
        return "id";
    }

    /** Rows keyed by the long value of field (a dotted path is allowed); the first row of a key wins. */
    public Map<Long, DynamicObject> transferArrToMap(List<DynamicObject> list, String field) {
        Map<Long, DynamicObject> map = new HashMap<>(16);
        if (list == null) {
            return map;
        }
        for (DynamicObject row : list) {
            map.putIfAbsent(row.getLong(field), row);
        }
        return map;
    }

    public List<DynamicObject> getAppointRelList() {
        return appointRelList;
    }

    public List<DynamicObject> getRemoveRelList() {
        return removeRelList;
    }

    public List<DynamicObject> getParamNominateBillList() {
        return paramNominateBillList;
    }

    public String getAppointTypeStatus() {
        return appointTypeStatus;
    }

    public void setAppointTypeStatus(String appointTypeStatus) {
        this.appointTypeStatus = appointTypeStatus;
    }

    public List<DynamicObject> getAppointRemoveRelList() {
        return appointRemoveRelList;
    }

    public void setAppointRemoveRelList(List<DynamicObject> appointRemoveRelList) {
        this.appointRemoveRelList = appointRemoveRelList;
    }

    public List<DynamicObject> getSaveAppointRemoveRelList() {
        return saveAppointRemoveRelList;
    }

    public void setSaveAppointRemoveRelList(List<DynamicObject> saveAppointRemoveRelList) {
        this.saveAppointRemoveRelList = saveAppointRemoveRelList;
    }

    public List<DynamicObject> getQueryNominateBillList() {
        return queryNominateBillList;
    }

    public void setQueryNominateBillList(List<DynamicObject> queryNominateBillList) {
        this.queryNominateBillList = queryNominateBillList;
    }

    public List<DynamicObject> getAppointRecordList() {
        return appointRecordList;
    }

    public void setAppointRecordList(List<DynamicObject> appointRecordList) {
        this.appointRecordList = appointRecordList;
    }

    public List<DynamicObject> getDisMissRecordList() {
        return disMissRecordList;
    }

    public void setDisMissRecordList(List<DynamicObject> disMissRecordList) {
        this.disMissRecordList = disMissRecordList;
    }

    public List<DynamicObject> getHrAppointRemoveRelList() {
        return hrAppointRemoveRelList;
    }

    public void setHrAppointRemoveRelList(List<DynamicObject> hrAppointRemoveRelList) {
        this.hrAppointRemoveRelList = hrAppointRemoveRelList;
    }

    public List<DynamicObject> getReleaseBillList() {
        return releaseBillList;
    }

    public void setReleaseBillList(List<DynamicObject> releaseBillList) {
        this.releaseBillList = releaseBillList;
    }

    public List<DynamicObject> getEmpPosOrgRelList() {
        return empPosOrgRelList;
    }

    public void setEmpPosOrgRelList(List<DynamicObject> empPosOrgRelList) {
        this.empPosOrgRelList = empPosOrgRelList;
    }

    public List<DynamicObject> getExistHrAppointRemoveRelList() {
        return existHrAppointRemoveRelList;
    }

    public void setExistHrAppointRemoveRelList(List<DynamicObject> existHrAppointRemoveRelList) {
        this.existHrAppointRemoveRelList = existHrAppointRemoveRelList;
    }
}
