// Stand-in for the platform's print job: language, export type, template parameters and tasks.
package kd.bos.print.api;

import java.util.List;
import java.util.Map;

public class PrintWork {
    private String printLang;
    private String expType;
    private Map<String, Object> extParam;
    private List<PrintTask> taskList;

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public Map<String, Object> getExtParam() {
        return extParam;
    }

    public void setExtParam(Map<String, Object> extParam) {
        this.extParam = extParam;
    }

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = taskList;
    }
}
