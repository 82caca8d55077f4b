// Stand-in for the sibling library: ExcelDataEntity, one sheet of an .xlsx workbook (Apache POI) for an entry's rows: its column keys, a header row, data rows, drop-down lists and cell styles.
package kd.scm.common.util.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelDataEntity {

    private final String entityKey;
    private final String entryKey;
    private final Workbook workbook = new XSSFWorkbook();
    private final Sheet sheet = workbook.createSheet();
    private List<String> columnKeyList = new ArrayList<>();

    public ExcelDataEntity(String entityKey, String entryKey) {
        this.entityKey = entityKey;
        this.entryKey = entryKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public List<String> getColumnKeyList() {
        return columnKeyList;
    }

    public void setColumnKeyList(List<String> columnKeyList) {
        this.columnKeyList = columnKeyList;
    }

    /** headers end with ${columnKey}, so an import knows each column */
    public boolean isAddColumnKeyToHeader() {
        return true;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    /** row 0 of the sheet */
    public void setExcelHeader(List<String> titles) {
        writeRow(0, new ArrayList<>(titles));
    }

    /** numbers as numeric cells, anything else as text */
    public void writeRow(int rowIndex, List<Object> values) {
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            Cell cell = row.createCell(i);
            if (v instanceof Number) {
                cell.setCellValue(new BigDecimal(v.toString()).doubleValue());
            } else if (v != null) {
                cell.setCellValue(v.toString());
            }
        }
    }

    /** the cells of the column below the header may only take one of the values */
    public void setCellRange(int colIndex, int lastRow, List<String> values) {
        DataValidationHelper helper = sheet.getDataValidationHelper();
        sheet.addValidationData(helper.createValidation(helper.createExplicitListConstraint(values.toArray(new String[0])),
                new CellRangeAddressList(1, Math.max(1, lastRow), colIndex, colIndex)));
    }

    public void setStyle(int sheetIndex, int rowIndex, int colIndex, CellStyle style, int columnWidth) throws IOException {
        Sheet s = workbook.getSheetAt(sheetIndex);
        Row row = s.getRow(rowIndex) == null ? s.createRow(rowIndex) : s.getRow(rowIndex);
        Cell cell = row.getCell(colIndex) == null ? row.createCell(colIndex) : row.getCell(colIndex);
        cell.setCellStyle(style);
        s.setColumnWidth(colIndex, columnWidth);
    }

    public void write(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        workbook.close();
    }
}
