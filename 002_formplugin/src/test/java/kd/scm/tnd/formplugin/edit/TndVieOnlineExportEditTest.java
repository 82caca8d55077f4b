/*
 * Seeds a vie hall, sets the first line's ratio to 5, runs export, and reads the saved workbook's
 * path from the last message the hall showed. Apache POI then finds the needed columns by their
 * header titles, checks the exported values, edits a price, two notes and an adjust-type cell, and
 * writes the book back to the same path. Uploading that path through import must apply the good
 * cells and skip the bad ones, and one final message must list each rejected field.
 */
package kd.scm.tnd.formplugin.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import kd.bos.host.Driver;
import kd.bos.host.View;
import kd.scm.tnd.formplugin.VieHallSeed;

/** G10: the hall's lines exported to an .xlsx and imported back */
public class TndVieOnlineExportEditTest {

    @Test
    public void exportedLinesComeBackWithTheirChangesAndBadCellsAreReported() throws Exception {
        VieHallSeed.seed();
        View hall = VieHallSeed.openHall();
        VieHallSeed.row(hall, 0).set("vieratio", new BigDecimal("5"));
        Driver.runOperation(hall, "export");
        List<String> shown = hall.getShown();
        // The path is whatever follows "download: " in the last shown message, so export's message
        // must be the latest one.
        String path = shown.get(shown.size() - 1).replaceFirst(".*download: ", "");
        try (Workbook book = WorkbookFactory.create(new FileInputStream(path))) {
            Sheet sheet = book.getSheetAt(0);
            Row head = sheet.getRow(0);
            // Each index stays -1 if its title is not found in the header row.
            int price = -1;
            int note = -1;
            int type = -1;
            int ratio = -1;
            for (Cell cell : head) {
                String title = cell.getStringCellValue();
                // Each ternary keeps the earlier index unless this cell's title matches exactly.
                price = title.equals("*含税单价${taxprice}") ? cell.getColumnIndex() : price;
                note = title.equals("备注${note}") ? cell.getColumnIndex() : note;
                type = title.equals("调整方式${reducetype}") ? cell.getColumnIndex() : type;
                ratio = title.equals("比率${vieratio}") ? cell.getColumnIndex() : ratio;
                assertTrue(title, !title.contains("${price}") && !title.contains("${amount}"));
            }
            assertTrue(head.getCell(head.getLastCellNum() - 1).getStringCellValue().endsWith("明细ID${srcentryid}"));
            // Sheet row 1 is the first hall line, so it must carry the price 100, the type 金额 and
            // the ratio 5 set above.
            assertEquals(100.0, sheet.getRow(1).getCell(price).getNumericCellValue(), 0);
            assertEquals("金额", sheet.getRow(1).getCell(type).getStringCellValue());
            assertEquals(5.0, sheet.getRow(1).getCell(ratio).getNumericCellValue(), 0);
            sheet.getRow(1).getCell(price).setCellValue(95);
            sheet.getRow(1).createCell(note).setCellValue("含运费");
            sheet.getRow(2).getCell(type).setCellValue("打折");
            // 256 single-byte characters exceed the 255-byte limit, so this note is to be rejected
            // on import.
            sheet.getRow(3).createCell(note).setCellValue(String.join("", Collections.nCopies(256, "x")));
            // Writing to the same path makes the upload below read the edited book.
            try (OutputStream out = new FileOutputStream(path)) {
                book.write(out);
            }
        }
        Driver.upload(hall, "import", Collections.singletonMap("url", path));
        // compareTo ignores scale, so 95.00 would also pass; the expected amount 950 is 95 times
        // 10, so the amount follows the imported price.
        assertEquals(0, new BigDecimal("95").compareTo(VieHallSeed.row(hall, 0).getBigDecimal("taxprice")));
        assertEquals(0, new BigDecimal("950").compareTo(VieHallSeed.row(hall, 0).getBigDecimal("taxamount")));
        assertEquals("含运费", VieHallSeed.row(hall, 0).get("note"));
        assertEquals("B", VieHallSeed.row(hall, 1).get("reducetype"));
        // The too-long note in sheet row 3 leaves the third line's note unset.
        assertNull(VieHallSeed.row(hall, 2).get("note"));
        List<String> after = hall.getShown();
        // Each rejected field gets its own line ending in a newline, and all of them come in the
        // last message.
        assertEquals("[tnd_vie_online] message: 属性“reducetype值录入不正确。\n属性“note”长度不能超过255字节\n", after.get(after.size() - 1));
    }
}
