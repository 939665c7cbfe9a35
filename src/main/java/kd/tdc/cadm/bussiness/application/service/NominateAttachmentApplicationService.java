/*
 * Turns a bill into a PDF and attaches it to that bill. createAttachmentCommon builds a
 * PdfAttachmentBo from the entity, including print parameters from createPdfExtParam, and passes
 * it to createPdfAttachment. That method finds the print template by number, prints the current
 * bill to PDF and uploads the file under a tenant/account/day/bill path. It then binds the
 * uploaded file to the bill's attachment panel. Upload must come before binding because the bound
 * size is read back from the stored path.
 */
package kd.tdc.cadm.bussiness.application.service;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.common.bo.PdfAttachmentBo;

public class NominateAttachmentApplicationService {

    /**
     * Used only in the catch block, to record why an upload or binding failed.
     */
    private static final Log LOG = LogFactory.getLog(NominateAttachmentApplicationService.class);

    /**
     * Each constant serves as both the entity field read and the key under which that date is
     * passed to the print template.
     */
    private static final String PUBLIC_START_TIME = "pubstartdate";
    private static final String PUBLIC_END_TIME = "pubenddate";

    /**
     * The entity's own pk is the one printed and bound; pkIdList is sent to the template as "ids".
     * The attachment panel key is always "attachmentpanel".
     */
    public void createAttachmentCommon(DynamicObject dataEntity, List<Object> pkIdList, String entityName, String pdfTemplateNumber) {
        PdfAttachmentBo pdfAttachmentBo = new PdfAttachmentBo();
        Object currentPkId = dataEntity.getPkValue();
        pdfAttachmentBo.setTargetEntityName(entityName);
        pdfAttachmentBo.setCurrentPkId(currentPkId);
        pdfAttachmentBo.setExtParam(createPdfExtParam(dataEntity, pkIdList, entityName));
        pdfAttachmentBo.setPdfTemplateNumber(pdfTemplateNumber);
        pdfAttachmentBo.setTargetAttachmentPanel("attachmentpanel");
        pdfAttachmentBo.setTargetPkIdList(pkIdList);
        createPdfAttachment(pdfAttachmentBo);
    }

    /**
     * Always puts "ids" and "entity", then adds dates chosen by entity name. For example,
     * "cadm_publicity" adds pubstartdate and pubenddate, "cadm_appointrelease" adds releasetime
     * and "cadm_appointissue" adds issuetime. Any other entity gets only the two base keys.
     */
    public static Map<String, Object> createPdfExtParam(DynamicObject dataEntity, List<Object> selectList, String entityName) {
        Map<String, Object> extParam = new HashMap<>(16);
        extParam.put("ids", selectList);
        extParam.put("entity", entityName);
        if ("cadm_appointrelease".equals(entityName)) {
            extParam.put("releasetime", dataEntity.getDate("releasetime"));
        } else if ("cadm_publicity".equals(entityName)) {
            Date publicStartTime = dataEntity.getDate(PUBLIC_START_TIME);
            Date publicEndTime = dataEntity.getDate(PUBLIC_END_TIME);
            extParam.put(PUBLIC_START_TIME, publicStartTime);
            extParam.put(PUBLIC_END_TIME, publicEndTime);
        } else if ("cadm_appointissue".equals(entityName)) {
            extParam.put("issuetime", dataEntity.getDate("issuetime"));
        }
        return extParam;
    }

    /**
     * 生成pdf，并存入附件。
     */
    public void createPdfAttachment(PdfAttachmentBo pdfAttachmentBo) {
        // 1.通过pdf模板编号获取pdf模板id
        DynamicObject pdfTemplate = QueryServiceHelper.queryOne("bos_print_meta", "id,name", new QFilter[]{new QFilter("number", "=", pdfAttachmentBo.getPdfTemplateNumber())});
        // The template id drives printing, and the template name becomes the prefix of the file
        // name.
        String tplId = pdfTemplate.getString("id");
        String pdfName = pdfTemplate.getString("name");
        // 2. 打印模板格式化输出，生成PrtAttach
        PrintWork printWork = new PrintWork();

        // Output language follows the current request context.
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        printWork.setExpType("1"); // pdf导出
        // The entity-specific parameters built by createPdfExtParam reach the template here.
        printWork.setExtParam(pdfAttachmentBo.getExtParam());
        List<PrintTask> printTasks = new ArrayList<>();

        PrintTask printTask = new PrintTask();
        printTask.setTplId(tplId);
        // Only the current bill is printed, as one task, even when the target list holds several
        // ids.
        printTask.setPkIds(new ArrayList<>(Collections.singletonList(pdfAttachmentBo.getCurrentPkId())));
        printTasks.add(printTask);
        printWork.setTaskList(printTasks);

        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
        // Only the first generated file's path is read; its stream is what gets uploaded.
        String path = prtAttach.getAttachDetail().get(0).getFilePath();

        // Failures in reading the printed file, upload or binding are logged and rethrown as
        // KDBizException carrying the original message; the file's stream is closed either way.
        // Errors from the template query or printing above propagate without this wrapping.
        try (InputStream srcStream = BosPrintServiceHelper.getFileInputStream(path)) {
            // 3. 组装附件信息并进行上传
            final String fileNameSuffix = ".pdf";
            // Name is template name, a hyphen, the localized date from getCommonDate, then ".pdf".
            String fileName = pdfName + "-" + getCommonDate(new Date()) + fileNameSuffix;
            String tenantId = RequestContext.get().getTenantId();
            String accountId = RequestContext.get().getAccountId();
            String date = HRDateTimeUtils.format(new Date(), "yyyyMMdd");
            // Path is /tenant/account/yyyyMMdd/billId/fileName, so bills printed with the same
            // template on the same day keep their own files.
            String relativePath = String.format("/%s/%s/%s/%s/%s", tenantId, accountId, date, pdfAttachmentBo.getCurrentPkId(), fileName);
            FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
            // Must finish before getFileSizeByPath below, which measures the file at this stored
            // path.
            attachmentFileService.upload(new FileItem(fileName, relativePath, srcStream));
            // 4. 绑定附件，绑定信息在基础参数bo中封装
            List<AttDto> attDtoList = new ArrayList<>();
            AttDto attDto = new AttDto();
            attDto.setPath(relativePath);
            attDto.setFileName(fileName);
            // The attachment key selects the panel on the bill that shows the file.
            attDto.setAttKey(pdfAttachmentBo.getTargetAttachmentPanel());
            attDto.setSize(AttachmentServiceHelper.getFileSizeByPath(relativePath));
            attDtoList.add(attDto);
            // The pk is turned into a string by concatenation, because binding takes the bill id
            // as text.
            Map<String, Object> bindingParam = AttachmentServiceHelper.genBindingParam(pdfAttachmentBo.getTargetEntityName(), pdfAttachmentBo.getCurrentPkId() + "", attDtoList);
            AttachmentServiceHelper.bindingAttachment(bindingParam);
        } catch (Exception e) {
            LOG.error("NominateAttachmentApplicationService error ", e);
            throw new KDBizException(e.getMessage());
        }

    }

    public String getCommonDate(Date date){
        // Splits the formatted date on "-" and uses the first three parts as year, month and day
        // in the localized {0}年{1}月{2}日 pattern. This relies on the formatted string having at
        // least three hyphen-separated parts.
        String formattedDate = DateUtils.formatDate(date);
        String[] split = formattedDate.split("-");
        return ResManager.loadKDString("{0}年{1}月{2}日", "NominateAttachmentApplicationService_0", "tdc-cadm-business", split[0], split[1], split[2]);
    }
}
