// Stand-in for the platform's workflow service: abandoning a business key's process is only
// recorded (getAbandonedBusinessKeys), as no workflow engine runs here.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

public class WorkflowServiceHelper {
    private static final List<String> ABANDONED = new ArrayList<>();

    public static synchronized void abandonByBusienssKey(String businessKey) {
        ABANDONED.add(businessKey);
    }

    /** The business keys abandoned so far, oldest first. */
    public static synchronized List<String> getAbandonedBusinessKeys() {
        return new ArrayList<>(ABANDONED);
    }
}
