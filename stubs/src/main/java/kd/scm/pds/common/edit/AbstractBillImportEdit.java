// Stand-in for the sibling library: AbstractBillImportEdit, a form plug-in that exports the form's entry to an .xlsx
// (Apache POI; headers "name${column}") and, on an upload, imports such a file back into the entry rows matched by the
// unique columns, through the subclass's value conversions; problems are told in one message.
package kd.scm.pds.common.edit;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Meta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.util.PdsMetadataUtil;

public abstract class AbstractBillImportEdit extends AbstractFormPlugin implements UploadListener {

    protected String getEntryKey() {
        return "entryentity";
    }

    /** whether an imported row matching no entry row is added */
    protected boolean isAddNew() {
        return true;
    }

    protected void addUniqueColumn(List<String> uniqueColumnList) {
    }

    protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
    }

    /** the entry's columns the metadata names (prop.<entity>) */
    protected void setColumn(ExcelDataEntity excelDataEntity) {
        List<String> columns = new ArrayList<>();
        for (String path : PdsMetadataUtil.getProMap(excelDataEntity.getEntityKey(), false).keySet()) {
            if (path.startsWith(excelDataEntity.getEntryKey() + ".")) {
                columns.add(path.substring(excelDataEntity.getEntryKey().length() + 1));
            }
        }
        excelDataEntity.setColumnKeyList(columns);
    }

    protected void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
        Map<String, String> proMap = PdsMetadataUtil.getProMap(excelDataEntity.getEntityKey(), false);
        List<String> titles = new ArrayList<>();
        for (String column : excelDataEntity.getColumnKeyList()) {
            String name = proMap.getOrDefault(excelDataEntity.getEntryKey() + "." + column, column);
            titles.add(name.substring(name.indexOf('.') + 1) + "${" + column + "}");
        }
        excelDataEntity.setExcelHeader(titles);
    }

    /** the cell value of a row's column: base data by name, else the value */
    public Object getRowVal(DynamicObject row, String column, int index) {
        Object v = row.get(column);
        return v instanceof DynamicObject ? ((DynamicObject) v).getString("name") : v;
    }

    protected int getScale(String column) {
        return 6;
    }

    protected IDataEntityProperty findPro(String column) {
        return getModel().getDataEntityType().findProperty(column);
    }

    /** the value to set from a cell, typed as the row's present value (index is the entry row + 1); null sets nothing */
    protected Object getVal(String column, int index, Object val, StringBuilder msg) {
        if (val == null || "".equals(val)) {
            return null;
        }
        Object present = getModel().getValue(column, index - 1);
        String bdKey = present instanceof DynamicObject ? ((DynamicObject) present).getDataEntityType().getName()
                : Meta.refEntity(getView().getEntityId(), column);
        try {
            if (bdKey != null) {
                return getBdVal(column, bdKey, val);
            }
            if (present instanceof Number) {
                return new BigDecimal(val.toString()).setScale(getScale(column), RoundingMode.HALF_UP);
            }
        } catch (NumberFormatException e) {
            msg.append(String.format("属性“%1$s”值录入不正确。", findPro(column).getDisplayName())).append('\n');
            return null;
        }
        return present instanceof Boolean ? "是".equals(val) || "true".equals(val.toString()) : val.toString();
    }

    /** the id of the base data whose number or name is the value, else 0 */
    protected Object getBdVal(String column, String bdKey, Object val) {
        QFilter filter = new QFilter("number", "=", val.toString()).or("name", "=", val.toString());
        DynamicObject obj = QueryServiceHelper.queryOne(bdKey, "id", filter.toArray());
        return obj == null ? 0L : obj.get("id");
    }

    /** writes the entry's rows to an .xlsx and offers it for download */
    protected void exportData() {
        ExcelDataEntity excel = new ExcelDataEntity(getView().getEntityId(), getEntryKey());
        setColumn(excel);
        DynamicObjectCollection rows = getModel().getEntryEntity(getEntryKey());
        try {
            setExcelHeader(excel, getModel());
            for (int i = 0; i < rows.size(); i++) {
                List<Object> values = new ArrayList<>();
                for (String column : excel.getColumnKeyList()) {
                    values.add(getRowVal(rows.get(i), column, i));
                }
                excel.writeRow(i + 1, values);
            }
            Map<String, List<String>> ranges = new HashMap<>();
            addCellRangeList(ranges);
            for (Map.Entry<String, List<String>> e : ranges.entrySet()) {
                int col = excel.getColumnKeyList().indexOf(e.getKey());
                if (col >= 0) {
                    excel.setCellRange(col, rows.size(), e.getValue());
                }
            }
            File file = File.createTempFile(getView().getEntityId() + "_", ".xlsx");
            excel.write(file);
            getView().download(file.getAbsolutePath());
        } catch (IOException e) {
            getView().showErrorNotification(e.getMessage());
        }
    }

    /** imports the uploaded .xlsx (the first url's "url" is its path) */
    @Override
    @SuppressWarnings("unchecked")
    public void afterUpload(UploadEvent evt) {
        String path = ((Map<String, Object>) evt.getUrls()[0]).get("url").toString();
        List<String> unique = new ArrayList<>();
        addUniqueColumn(unique);
        StringBuilder msg = new StringBuilder();
        int count = 0;
        try (Workbook workbook = WorkbookFactory.create(new File(path))) {
            Sheet sheet = workbook.getSheetAt(0);
            List<String> columns = new ArrayList<>();
            for (Cell cell : sheet.getRow(0)) {
                String title = cell.getStringCellValue();
                columns.add(title.contains("${") ? title.substring(title.indexOf("${") + 2, title.lastIndexOf('}')) : null);
            }
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                int index = row == null ? -1 : findRow(row, columns, unique);
                if (index < 0) {
                    continue;
                }
                for (int c = 0; c < columns.size(); c++) {
                    String column = columns.get(c);
                    if (column != null && !unique.contains(column)) {
                        Object val = getVal(column, index + 1, cellValue(row.getCell(c)), msg);
                        if (val != null) {
                            getModel().setValue(column, val, index);
                        }
                    }
                }
                count++;
            }
        } catch (IOException e) {
            msg.append(e.getMessage());
        }
        getView().updateView(getEntryKey());
        if (msg.length() > 0) {
            getView().showMessage(msg.toString());
        } else {
            getView().showSuccessNotification(String.format("引入成功%1$s行。", count));
        }
    }

    /** the entry row whose unique columns hold the row's values; a new one when none does and isAddNew */
    private int findRow(Row row, List<String> columns, List<String> unique) {
        DynamicObjectCollection rows = getModel().getEntryEntity(getEntryKey());
        for (int i = 0; i < rows.size(); i++) {
            boolean same = !unique.isEmpty();
            for (String column : unique) {
                int c = columns.indexOf(column);
                same = same && c >= 0 && QFilter.same(rows.get(i).get(column), cellValue(row.getCell(c)));
            }
            if (same) {
                return i;
            }
        }
        if (isAddNew()) {
            rows.addNew();
            return rows.size() - 1;
        }
        return -1;
    }

    private static Object cellValue(Cell cell) {
        if (cell == null || cell.getCellType() == CellType.BLANK) {
            return null;
        }
        if (cell.getCellType() == CellType.NUMERIC) {
            BigDecimal v = BigDecimal.valueOf(cell.getNumericCellValue());
            return v.stripTrailingZeros().scale() <= 0 ? (Object) v.longValue() : v;
        }
        return new DataFormatter().formatCellValue(cell);
    }
}
