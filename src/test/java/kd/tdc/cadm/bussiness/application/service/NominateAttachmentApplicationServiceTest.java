/*
 * Checks that createAttachmentCommon prints a publicity bill with the print template found by
 * number, stores the PDF through the attachment file service and records it in bos_attachment on
 * the bill's attachment panel. The test seeds template and bill, calls the service, then reads the
 * attachment row and the stored bytes, whose text lists the template id, pks, ids and bill fields.
 */
package kd.tdc.cadm.bussiness.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;

/** A11: a bill printed with its template to a PDF that is bound to the bill's attachment panel. */
public class NominateAttachmentApplicationServiceTest {
    @Before
    public void setUp() {
        TestStore.reset();
    }

    @Test
    public void theBillIsPrintedWithItsDatesAndBoundAsAnAttachment() {
        long template = TestStore.save("bos_print_meta", "number", "cadm_pubtpl", "name", "Notice").getLong("id");
        Date start = new Date(1700000000000L);
        DynamicObject bill = TestStore.save("cadm_publicity", "billno", "P1", "pubstartdate", start,
            "pubenddate", new Date(1700600000000L));

        // The ids list carries the bill pk plus 77; the printout is expected to show pks as the
        // bill alone and ids as the whole list.
        new NominateAttachmentApplicationService().createAttachmentCommon(bill, Arrays.<Object>asList(bill.getPkValue(), 77L),
            "cadm_publicity", "cadm_pubtpl");

        DynamicObject[] bound = new HRBaseServiceHelper("bos_attachment").query("", new QFilter[0]);
        assertEquals(1, bound.length);
        assertEquals("cadm_publicity", bound[0].getString("entitynum"));
        assertEquals(bill.getPkValue().toString(), bound[0].getString("billpkid"));
        assertEquals("attachmentpanel", bound[0].getString("attkey"));
        // File name and path are built from today's date, not the bill's dates: e.g. the name is
        // the template name, then year, month and day, then .pdf.
        String[] today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
        assertEquals("Notice-" + today[0] + "年" + today[1] + "月" + today[2] + "日.pdf", bound[0].getString("filename"));
        String path = bound[0].getString("path");
        assertTrue(path, path.startsWith("/tenant/account/" + today[0] + today[1] + today[2] + "/"));
        byte[] file = FileServiceFactory.getAttachmentFileService().read(path);
        String printed = new String(file, StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("template=" + template));
        assertTrue(printed, printed.contains("pks=[" + bill.getPkValue() + "]"));
        assertTrue(printed, printed.contains("ids=[" + bill.getPkValue() + ", 77]"));
        assertTrue(printed, printed.contains("pubstartdate=" + start));

        // another bill printed with the same template on the same day leaves this bill's file as it is
        DynamicObject other = TestStore.save("cadm_publicity", "billno", "P2");
        new NominateAttachmentApplicationService().createAttachmentCommon(other, Arrays.<Object>asList(other.getPkValue()),
            "cadm_publicity", "cadm_pubtpl");
        // Reading the first path again must give the first text unchanged, so the second print
        // must not overwrite this file.
        assertEquals(printed, new String(FileServiceFactory.getAttachmentFileService().read(path), StandardCharsets.UTF_8));
    }
}
