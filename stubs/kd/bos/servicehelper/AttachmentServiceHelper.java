// Stand-in for the platform's attachment service: sizes come from the attachment file service;
// binding writes one row per file to the store (entity bos_attachment: entitynum, billpkid,
// attkey, filename, path, size, creator, createtime).
package kd.bos.servicehelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachmentServiceHelper {
    public static long getFileSizeByPath(String path) {
        byte[] bytes = FileServiceFactory.getAttachmentFileService().read(path);
        if (bytes == null) {
            throw new IllegalArgumentException("no file at " + path);
        }
        return bytes.length;
    }

    public static Map<String, Object> genBindingParam(String entityNumber, String billPkId, List<AttDto> attachments) {
        Map<String, Object> param = new HashMap<>();
        param.put("entityNumber", entityNumber);
        param.put("billPkId", billPkId);
        param.put("attachments", attachments);
        return param;
    }

    @SuppressWarnings("unchecked")
    public static void bindingAttachment(Map<String, Object> bindingParam) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        for (AttDto att : (List<AttDto>) bindingParam.get("attachments")) {
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("entitynum", bindingParam.get("entityNumber"));
            row.set("billpkid", bindingParam.get("billPkId"));
            row.set("attkey", att.getAttKey());
            row.set("filename", att.getFileName());
            row.set("path", att.getPath());
            row.set("size", att.getSize());
            row.set("creator", RequestContext.get().getCurrUserId());
            row.set("createtime", new Date());
            helper.saveOne(row);
        }
    }
}
