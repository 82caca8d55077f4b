/*
 * Checks TndWinNoticeController.confirm on win notices seeded straight into the in-memory
 * DataStore. A pending notice on a live project is confirmed with a date. An unknown id, an
 * already answered notice, a terminated project and a wrong supplier are each refused, and
 * cfmstatus is checked to stay as it was.
 */
package kd.scm.tnd.webapi.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.openapi.common.result.CustomApiResult;

public class TndWinNoticeControllerTest {

    private final TndWinNoticeController controller = new TndWinNoticeController();
    /**
     * Id of the supplier that the latest notice() call created. Each call overwrites it, so supId
     * + 1 stands for a different supplier.
     */
    private long supId;

    @Before
    public void setUp() {
        DataStore.get().clear();
    }

    /**
     * Seeds a project with the given bizstatus, a new supplier and a notice in the given
     * cfmstatus, and returns the notice id.
     */
    private long notice(String cfmStatus, String bizStatus) {
        DynamicObject project = DataStore.get().add("src_project", "bizstatus", bizStatus);
        DynamicObject supplier = DataStore.get().add("srm_supplier", "name", "S");
        supId = supplier.getLong("id");
        return DataStore.get().add("tnd_winnotice", "project", project, "supplier", supplier, "cfmstatus", cfmStatus).getLong("id");
    }

    @Test
    public void confirmWritesStatusAndDate() {
        // cfmstatus A with bizstatus B is the case confirm accepts, turning cfmstatus into B and
        // filling cfmdate.
        long id = notice("A", "B");
        CustomApiResult<String> result = controller.confirm(id, supId);
        assertTrue(result.getMessage(), result.isStatus());
        DynamicObject saved = DataStore.get().row("tnd_winnotice", id);
        assertEquals("B", saved.getString("cfmstatus"));
        assertNotNull(saved.getDate("cfmdate"));
    }

    @Test
    public void confirmRefusesUnknownRepliedAndTerminated() {
        // No notice exists yet in this test, so id 42 cannot be found.
        assertEquals("没有找到对应的函件内容信息，请确认参数是否正确", controller.confirm(42L, 0L).getMessage());
        assertEquals("已回复，无需再次回复", controller.confirm(notice("B", "B"), supId).getMessage());
        // bizstatus D is refused as terminated or abandoned bidding, and the notice stays at A.
        long terminated = notice("A", "D");
        CustomApiResult<String> result = controller.confirm(terminated, supId);
        assertFalse(result.isStatus());
        assertEquals("该业务已终止/废标，不允许操作此功能", result.getMessage());
        assertEquals("A", DataStore.get().row("tnd_winnotice", terminated).getString("cfmstatus"));
        long other = notice("A", "B");
        // A supplier id one past the notice's own is refused, and the notice stays at A.
        assertEquals("该函件不属于此供应商，不允许操作", controller.confirm(other, supId + 1).getMessage());
        assertEquals("A", DataStore.get().row("tnd_winnotice", other).getString("cfmstatus"));
    }
}
