/*
 * Runs early-warning handlers over an in-memory store through EarlyWarnings.run and checks what
 * they write back. The first test warns on tender bills filtered to billstatus A. It expects one
 * message linking to the project's tnd_project form, with isnotice set on that bill only. The
 * second test warns on the project itself and on a payment. It expects the project flagged
 * isspecial and the payment left without isnotice.
 */
package kd.scm.tnd.common.warn;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.host.DataStore;
import kd.bos.host.EarlyWarnings;
import kd.bos.host.Shown;
import kd.bos.orm.query.QFilter;

/** I8: an early warning on bills marks each warned bill and links its message to the bill's project. */
public class TndEarlyWarnHandlersTest {

    private DataStore store;
    private DynamicObject project;

    @Before
    public void setUp() {
        store = DataStore.get();
        store.clear();
        Shown.clear();
        // Project P1, referenced by every bill these tests add.
        project = store.add("src_project", "billno", "P1");
    }

    @Test
    public void warnedTenderBillIsNoticedAndLinkedToItsProject() {
        DynamicObject late = store.add("tnd_tenderbill", "project", project, "billstatus", "A");
        DynamicObject done = store.add("tnd_tenderbill", "project", project, "billstatus", "C");
        // The filter matches only the bill in status A, so only late is warned and gets a message.
        List<EarlyWarnMessageInfo> infos = EarlyWarnings.run("tnd_tenderbill", new QFilter("billstatus", "=", "A").toArray());

        assertEquals(1, infos.size());
        // The desktop link and the mobile link both open the project's primary key under formId
        // tnd_project.
        String url = "http://localhost?formId=tnd_project&pkId=" + project.getPkValue();
        assertEquals(url, infos.get(0).getContentUrl());
        assertEquals(url, infos.get(0).getMobContentUrl());
        assertEquals("1", store.row("tnd_tenderbill", late.getPkValue()).getString("isnotice"));
        // The bill outside the filter keeps an empty isnotice.
        assertEquals("", store.row("tnd_tenderbill", done.getPkValue()).getString("isnotice"));
    }

    @Test
    public void projectIsMarkedSpecialAndLinkedToItselfAndOtherBillsAreLeftAlone() {
        DynamicObject payment = store.add("tnd_payment", "project", project);
        List<EarlyWarnMessageInfo> infos = EarlyWarnings.run("src_project", null);
        // The payment run's messages are not checked; only the payment row's unchanged isnotice is
        // asserted.
        EarlyWarnings.run("tnd_payment", null);

        assertEquals("http://localhost?formId=tnd_project&pkId=" + project.getPkValue(), infos.get(0).getContentUrl());

        assertEquals("1", store.row("src_project", project.getPkValue()).getString("isspecial"));
        assertEquals("", store.row("tnd_payment", payment.getPkValue()).getString("isnotice"));
    }
}
