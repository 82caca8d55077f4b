/*
 * Before each test, SupplierSeed's project and four more tnd_apply projects share one flow config,
 * and all but P-5 get a purchase-list line in a category the supplier is approved for. The list
 * test reads billno:enrollstatus for each row and filters by that status. It also checks that
 * clearing the filter on the same show parameter and refreshing brings every row back. The enroll
 * test needs a selected row, then follows the opened tnd_bidenroll form through confirm and close
 * back to the list.
 */
package kd.scm.tnd.formplugin.list;

import static kd.scm.tnd.formplugin.SupplierSeed.days;
import static kd.scm.tnd.formplugin.SupplierSeed.otherSupplier;
import static kd.scm.tnd.formplugin.SupplierSeed.project;
import static kd.scm.tnd.formplugin.SupplierSeed.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.tnd.formplugin.SupplierSeed;

/** H1: tender projects with my enroll status, filtered by it, and enrolling from the list */
public class TndApplyListTest {

    @Before
    public void setUp() {
        SupplierSeed.seed();
        DataStore store = DataStore.get();
        DynamicObject category = store.add("bd_materialgroup", "name", "Pumps");
        // Wraps the supplier as the supplier entry of srm_supcategory.
        DynamicObject link = new DynamicObject("srm_supplierlink");
        link.set("supplier", supplier);
        store.add("srm_supcategory", "supplier", link, "category", category, "auditstatus", "1");
        DynamicObject flow = store.add("pds_flowconfig", "isneednotice", "0");
        project.set("tendertype", "2");
        project.set("srctype", flow);
        // P-2 is enrolled by this supplier below, so it shows status E.
        DynamicObject enrolled = store.add("tnd_apply", "billno", "P-2", "tendertype", "2", "srctype", flow,
            "replydate", days(10), "stopbiddate", days(20));
        // P-3 is enrolled only by the other supplier, so it shows A for this one.
        DynamicObject others = store.add("tnd_apply", "billno", "P-3", "tendertype", "2", "srctype", flow,
            "replydate", days(10), "stopbiddate", days(20));
        // P-4's replydate is a day past, which gives status B.
        DynamicObject late = store.add("tnd_apply", "billno", "P-4", "tendertype", "2", "srctype", flow,
            "replydate", days(-1), "stopbiddate", days(20));
        // P-5 gets no purchase-list line and has a closed bid; it is absent from every list below.
        store.add("tnd_apply", "billno", "P-5", "tendertype", "2", "srctype", flow, "stopbiddate", days(-1));
        for (DynamicObject p : new DynamicObject[] {project, enrolled, others, late}) {
            store.add("src_purlistf7", "project", p, "category", category, "entrystatus", "A");
        }
        SupplierSeed.enroll(enrolled, supplier);
        SupplierSeed.enroll(others, otherSupplier);
    }

    private static List<String> rows(View list) {
        return list.getRows().stream().map(r -> r.getString("billno") + ":" + r.getString("enrollstatus"))
            .collect(Collectors.toList());
    }

    @Test
    public void listShowsMyEnrollStatusAndFiltersByIt() {
        // P-1 is SupplierSeed's project and is not enrolled, hence A.
        assertEquals("[P-1:A, P-2:E, P-3:A, P-4:B]", rows(Driver.openList("tnd_apply", null)).toString());
        assertEquals("[P-2:E]", rows(Driver.openList("tnd_apply", null, new QFilter("enrollstatus", "=", "E"))).toString());
        assertEquals("[P-1:A, P-3:A]",
            rows(Driver.openList("tnd_apply", null, new QFilter("enrollstatus", "=", "A"))).toString());

        // the status condition cleared, the next search shows every project again
        ListShowParameter search = new ListShowParameter();
        search.setFormId("tnd_apply");
        search.getListFilterParameter().setFilter(new QFilter("enrollstatus", "=", "E"));
        View list = Driver.open(search);
        // The filter is cleared on the same parameter the list was opened with, before refreshing.
        search.getListFilterParameter().setFilter(null);
        Driver.runOperation(list, "refresh");
        assertEquals("[P-1:A, P-2:E, P-3:A, P-4:B]", rows(list).toString());
    }

    @Test
    public void enrollFromTheListOpensTheEnrollFormAndRefreshesOnClose() {
        View list = Driver.openList("tnd_apply", null);
        Driver.runOperation(list, "enroll");
        // With nothing selected, enroll opens no form.
        assertTrue(list.getOpenedForms().isEmpty());

        Driver.selectRows(list, 0);
        Driver.runOperation(list, "enroll");
        View form = Driver.lastOpened(list);
        assertEquals("tnd_bidenroll", form.getFormShowParameter().getFormId());
        // The selected project's primary key is passed to the form as custom param "project".
        assertEquals(project.getPkValue(), form.getFormShowParameter().getCustomParams().get("project"));
        Driver.runOperation(form, "confirm");
        // Closing the child with no result still refreshes the list, which now shows P-1 as
        // enrolled.
        Driver.closeChild(form, null);
        assertEquals("P-1:E", rows(list).get(0));
    }
}
