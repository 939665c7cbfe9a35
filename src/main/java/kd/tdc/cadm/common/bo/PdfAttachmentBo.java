/*
 * What NominateAttachmentApplicationService needs to print a bill to PDF and attach the file:
 * the template number and its parameters, the bill (entity and pk) the file is bound to, the
 * attachment panel, and the ids the print was asked for.
 */
package kd.tdc.cadm.common.bo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PdfAttachmentBo implements Serializable {
    private static final long serialVersionUID = 3280737269512473846L;

    private String targetEntityName;
    private Object currentPkId;
    private Map<String, Object> extParam;
    private String pdfTemplateNumber;
    private String targetAttachmentPanel;
    private List<Object> targetPkIdList;

    public String getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    public Object getCurrentPkId() {
        return currentPkId;
    }

    public void setCurrentPkId(Object currentPkId) {
        this.currentPkId = currentPkId;
    }

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }

    public String getPdfTemplateNumber() {
        return pdfTemplateNumber;
    }

    public void setPdfTemplateNumber(String pdfTemplateNumber) {
        this.pdfTemplateNumber = pdfTemplateNumber;
    }

    public String getTargetAttachmentPanel() {
        return targetAttachmentPanel;
    }

    public void setTargetAttachmentPanel(String targetAttachmentPanel) {
        this.targetAttachmentPanel = targetAttachmentPanel;
    }

    public void setTargetPkIdList(List<Object> targetPkIdList) {
        this.targetPkIdList = targetPkIdList;
    }
}
