// Stand-in for the platform's print service, a plain renderer: execPrint writes, for each task, a
// small text file naming the template, the primary keys, the language and the template
// parameters, kept in memory at "/print/<n>.pdf"; getFileInputStream reads it back.
package kd.bos.print.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.orm.MemoryStore;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class BosPrintServiceHelper {
    private static final Map<String, byte[]> FILES = new HashMap<>();

    public static synchronized PrtAttach execPrint(PrintWork printWork) {
        PrtAttach attach = new PrtAttach();
        for (PrintTask task : printWork.getTaskList()) {
            String path = "/print/" + MemoryStore.newId() + ".pdf";
            String text = "template=" + task.getTplId() + "\npks=" + task.getPkIds()
                    + "\nlang=" + printWork.getPrintLang() + "\ntype=" + printWork.getExpType()
                    + "\nparams=" + (printWork.getExtParam() == null ? "{}" : new TreeMap<>(printWork.getExtParam())) + "\n";
            FILES.put(path, text.getBytes(StandardCharsets.UTF_8));
            attach.getAttachDetail().add(new PrtAttach.AttachDetail(path));
        }
        return attach;
    }

    public static synchronized InputStream getFileInputStream(String path) {
        byte[] bytes = FILES.get(path);
        if (bytes == null) {
            throw new IllegalArgumentException("no printed file at " + path);
        }
        return new ByteArrayInputStream(bytes);
    }
}
