/*
 * Checks that BosMessageService's template, plain and depart sends each record a cadm_msgmaintain
 * row keyed by the sent message's id, in status "10". It then checks that
 * MsgMaintainApplicationService retracts one bill's messages of one template and marks their rows
 * "20". Each test starts from an emptied store and message record.
 */
package kd.tdc.cadm.bussiness.application.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.TestStore;
import kd.tdc.cadm.bussiness.application.service.MsgMaintainApplicationService;

public class BosMessageServiceTest {
    /**
     * Recipients passed to every send; the depart test expects them back on the message unchanged.
     */
    private static final List<Long> USERS = Arrays.asList(501L, 502L);

    @Before
    public void setUp() {
        TestStore.reset();
    }

    /**
     * Finds the record by msgid, the id each send returns.
     */
    private static DynamicObject record(long msgId) {
        return new HRBaseServiceHelper("cadm_msgmaintain").queryOne(null, new QFilter("msgid", "=", msgId));
    }

    /**
     * Tests send several messages, so this takes the latest one recorded.
     */
    private static MessageInfo lastSent() {
        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void sentMessagesAreRecordedForTheirBill() {
        // For a publicity bill the message is tied to the nominate bill 11 with tag "公示" and the
        // current user as sender, while the record keeps the publicity bill 21 and the template as
        // type.
        long published = BosMessageService.sendTemplateMessage("url1", USERS, 11L, "cadm_publicity", "cadm_gs", 21L);
        MessageInfo message = lastSent();
        assertEquals(Long.valueOf(published), message.getId());
        assertEquals("cadm_nominatebill", message.getEntityNumber());
        assertEquals(Long.valueOf(11L), message.getBizDataId());
        assertEquals("公示", message.getMessageTag().toString());
        assertEquals(Long.valueOf(TestStore.USER_ID), message.getSenderId());
        DynamicObject record = record(published);
        assertEquals(21L, record.getLong("billid"));
        assertEquals("cadm_publicity", record.getString("entityname"));
        assertEquals("cadm_gs", record.getString("type"));
        assertEquals("10", record.getString("status"));
        assertEquals(TestStore.USER_ID, record.getLong("creator"));

        // The trailing 0 becomes both the message's sender and the record's creator, and an exped
        // message keeps its own form as entity number.
        long exped = BosMessageService.sendTemplateMessage("url2", USERS, 12L, "cadm_expedbill", "cadm_zz", 12L, 0L);
        assertEquals("cadm_expedbill", lastSent().getEntityNumber());
        assertEquals(Long.valueOf(0L), lastSent().getSenderId());
        assertEquals(0L, record(exped).getLong("creator"));

        // The plain send adds no tag and leaves the URL as given.
        long plain = BosMessageService.sendAndRecordMessage("url3", USERS, 13L, "cadm_brewcandidateentry", "cadm_addNominate");
        assertEquals("cadm_brewcandidateentry", lastSent().getEntityNumber());
        assertNull(lastSent().getMessageTag());
        assertEquals("url3", lastSent().getContentUrl());
        assertEquals(13L, record(plain).getLong("billid"));
    }

    @Test
    public void departMessageLinksToTheFormWithItsParameters() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "list");
        params.put("dataSource", "departMsg");
        params.put("empId", "7");
        params.put("empNum", "E 07");
        params.put("empName", "李四");

        BosMessageService.sendDepartMessage("cadm_dismissbill", params, USERS, 31L, "cadm_mzlzch");

        MessageInfo message = lastSent();
        long msgId = message.getId();
        // formId leads, then the parameters in the map's insertion order, with values form-encoded
        // (the space in "E 07" becomes "+").
        assertEquals("http://localhost:8080/app/index.html?formId=cadm_dismissbill&type=list&dataSource=departMsg"
                + "&empId=7&empNum=E+07&empName=%E6%9D%8E%E5%9B%9B", message.getContentUrl());
        assertEquals(USERS, message.getUserIds());
        assertEquals("cadm_mzlzch", message.getTemplateNumber());
        assertEquals("免职申请", message.getMessageTag().toString());
        assertEquals(Long.valueOf(0L), message.getSenderId());
        assertEquals(31L, record(msgId).getLong("billid"));
        assertEquals("cadm_dismissbill", record(msgId).getString("entityname"));
    }

    /**
     * Four messages are sent; dismissing bill 41 under cadm_bh retracts only the first two, in
     * send order, and stamps their rows "20" with modifier and modify time. The rows for the other
     * template and the other bill stay at "10".
     */
    @Test
    public void dismissingRetractsTheBillsMessagesOfThatTemplateOnce() {
        long first = BosMessageService.sendTemplateMessage("u", USERS, 41L, "cadm_reviewbill", "cadm_bh", 41L);
        long second = BosMessageService.sendTemplateMessage("u", USERS, 41L, "cadm_reviewbill", "cadm_bh", 41L);
        long otherTemplate = BosMessageService.sendTemplateMessage("u", USERS, 41L, "cadm_reviewbill", "cadm_xz", 41L);
        long otherBill = BosMessageService.sendTemplateMessage("u", USERS, 42L, "cadm_reviewbill", "cadm_bh", 42L);
        MsgMaintainApplicationService service = new MsgMaintainApplicationService();

        // The call takes the bill id, the form and the template, matching the values given when
        // sending.
        service.dismissingMsg(41L, "cadm_reviewbill", "cadm_bh");

        assertEquals(Arrays.asList(first, second), new java.util.ArrayList<>(MessageCenterServiceHelper.getRetractedIds()));
        assertEquals("20", record(first).getString("status"));
        assertEquals("20", record(second).getString("status"));
        assertEquals(TestStore.USER_ID, record(second).getLong("modifier"));
        assertTrue(record(second).getDate("modifytime") != null);
        assertEquals("10", record(otherTemplate).getString("status"));
        assertEquals("10", record(otherBill).getString("status"));

        // A second dismissal retracts nothing, since the matching rows are no longer at "10".
        MessageCenterServiceHelper.clear();
        service.dismissingMsg(41L, "cadm_reviewbill", "cadm_bh");
        assertEquals(Collections.emptySet(), MessageCenterServiceHelper.getRetractedIds());
    }
}
