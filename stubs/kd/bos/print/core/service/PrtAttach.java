// Stand-in for the platform's print output: the files a print job produced.
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

public class PrtAttach {
    /** One produced file. */
    public static class AttachDetail {
        private final String filePath;

        public AttachDetail(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }
}
