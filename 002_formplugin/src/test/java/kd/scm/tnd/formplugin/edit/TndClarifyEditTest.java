/*
 * Checks the clarification form (tnd_clarify): choosing a project or package loads the supplier's
 * quoted lines with a _new copy of each price, and saving keeps only the lines marked new. It uses
 * the rows seeded by TndQuestionListTest. lines turns the entry rows into
 * "material:price/price_new" strings, so each expected set reads as one list. The second test
 * loops over pairs of the flow's price-clarify-after-opening setting and the project's open status
 * to show when opened lines are added.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.list.TndQuestionListTest;

/** E2: a clarification reloads my quoted lines with their _new copies on a project or package change; save keeps the new lines */
public class TndClarifyEditTest {

    @Before
    public void setUp() {
        TndQuestionListTest.seed();
    }

    /**
     * Each row becomes "material:price/price_new", e.g. "M1:10/10" for an untouched line.
     */
    private static List<String> lines(View view) {
        List<String> out = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            out.add(row.getString("material") + ":" + row.get("price") + "/" + row.get("price_new"));
        }
        return out;
    }

    @Test
    public void projectAndPackageReloadTheLinesAndSaveDropsTheLinesNotMarkedNew() {
        View view = Driver.openForm("tnd_clarify", null);
        assertTrue(view.getModel().getDataEntity().getBoolean("isclarify"));
        assertEquals(TndQuestionListTest.supplier.getPkValue(), view.getModel().getDataEntity().getLong("supplier.id"));
        // The project F7 accepts the supplier's seeded project and refuses the other project.
        assertTrue(Driver.f7(view, "project").getListFilterParameter().getFilter().test(TndQuestionListTest.project));
        assertTrue(!Driver.f7(view, "project").getListFilterParameter().getFilter().test(TndQuestionListTest.otherProject));

        Driver.setValue(view, "project", TndQuestionListTest.project.getPkValue());
        assertEquals("[M1:10/10, M2:20/20]", lines(view).toString());
        // A package with no matching quote bill shows a tip and leaves the two lines already
        // loaded unchanged.
        Driver.setValue(view, "package", TndQuestionListTest.emptyPack.getPkValue());
        assertTrue(view.getShown().contains("[tnd_clarify] tip: 无符合条件的报价单。请检查流程参数：答疑澄清--开标后允许进行价格澄清"));
        assertEquals(2, lines(view).size());
        Driver.setValue(view, "package", TndQuestionListTest.pack.getPkValue());

        // Marking row 1 new at 18 means save keeps only that line ("M2:20/18") and stores the bill
        // in status C.
        Driver.setValue(view, "isnew", true, 1);
        Driver.setValue(view, "price_new", new BigDecimal("18"), 1);
        assertTrue(Driver.runOperation(view, "save").isSuccess());
        DynamicObject stored = DataStore.get().row("tnd_clarify", view.getModel().getDataEntity().getPkValue());
        assertEquals("[M2:20/18]", lines(view).toString());
        assertEquals(1, stored.getDynamicObjectCollection("entryentity").size());
        assertEquals("C", stored.getString("billstatus"));
    }

    /** quoted lines are always eligible; opened lines only when the flow allows clarifying after bid opening and the bids are open */
    @Test
    public void openedLinesOnlyWithTheFlowParameterAndAnAllowedOpenStatus() {
        // Each case is flow setting, open status and expected lines; only setting 1 with status 3
        // adds the opened M2 line.
        String[][] cases = { { "0", "4", "[M1:10/10]" }, { "1", "3", "[M1:10/10, M2:20/20]" },
            { "1", "1", "[M1:10/10]" }, { "1", "2", "[M1:10/10]" }, { "1", "5", "[M1:10/10]" } };
        for (String[] c : cases) {
            TndQuestionListTest.flow.set("isPriceClarifyAfterBidOpen", c[0]);
            TndQuestionListTest.project.set("openstatus", c[1]);
            View view = Driver.openForm("tnd_clarify", null);
            Driver.setValue(view, "project", TndQuestionListTest.project.getPkValue());
            // The case's values make up the assertion message, so a failure names the setting and
            // status that broke.
            assertEquals(c[0] + "/" + c[1], c[2], lines(view).toString());
        }
    }
}
