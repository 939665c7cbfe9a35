// Stand-in for the sibling app's licence check against a licence server. No licence server can be
// had here, so every request is refused: STATE "FORBID" with DATA.message, the shape
// CertHandleService.handleForbidden reads. The code passed by the caller is not read.
package kd.tdc.tdcs.bussiness.domain.license;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TDCSCertCommonHelper {

    public static Map<String, Object> verifyCertByEmployeeIds(String code, String entity, List<Long> empIds) {
        Map<String, Object> data = new HashMap<>();
        data.put("message", "No licence server is available, so the licence check refuses "
                + (empIds == null ? 0 : empIds.size()) + " employee(s) of " + entity + ".");
        Map<String, Object> result = new HashMap<>();
        result.put("STATE", "FORBID");
        result.put("DATA", data);
        return result;
    }
}
