/*
 * Exports the rows of a quote entry grid to an Excel sheet and checks the values of an uploaded
 * sheet as it is read back, on top of a shared bill import base class. setColumn picks which entry
 * columns go into the sheet from the bill's taxtype and isopenrank fields. setExcelHeader then
 * builds the header titles and colours the required ones, and getRowVal formats each cell for
 * export. On import, getVal decides which columns keep their values and validates them, and
 * getBdVal resolves tax items by rate. Both directions read the same form model data entity.
 */
package kd.scm.tnd.formplugin.edit;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.pds.common.edit.AbstractBillImportEdit;
import kd.scm.pds.common.enums.SrcVieReduceTypeEnum;
import kd.scm.pds.common.util.PdsMetadataUtil;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;

public class TndVieOnlineExportEdit extends AbstractBillImportEdit {
	/**
	 * setExcelHeader joins this key with each column to form lookup keys such as
	 * "entryentity.price", which must match the keys in its required-column map.
	 */
	protected String getEntryKey() {
		return "entryentity";
	}

	@Override
	protected void addUniqueColumn(List<String> uniqueColumnList) {
		super.addUniqueColumn(uniqueColumnList);
		// The srcentryid column is also appended to the exported columns in setColumn and given
		// its own title in setExcelHeader.
		uniqueColumnList.add("srcentryid");
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		// Cancel is set before the switch, so the platform's own handling stops for every
		// operation key, and only "export" runs exportData in its place.
		args.setCancel(true);
		switch (opKey) {
		case "export":
			exportData();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void addCellRangeList(Map<String, List<String>> cellRangeListMap) {
		super.addCellRangeList(cellRangeListMap);
		List<String> resultList = new ArrayList<>();
		// The allowed values for reducetype are the display names of these two enum constants; on
		// import, getVal maps a name back to its value with fromName.
		resultList.add(SrcVieReduceTypeEnum.PROPORTION.getName());
		resultList.add(SrcVieReduceTypeEnum.AMOUNT.getName());
		cellRangeListMap.put("reducetype", resultList);
	}	
	
	protected boolean isAddNew() {
		return false;
	}

	@Override
	protected void setColumn(ExcelDataEntity excelDataEntity) {
		super.setColumn(excelDataEntity);
		// Works on a copy, so the entity's column list changes only when setColumnKeyList is
		// called at the end.
		List<String> columnKeys = new ArrayList<>(excelDataEntity.getColumnKeyList());
		columnKeys.add("srcentryid");
		DynamicObject obj = getModel().getDataEntity();
		String taxType = obj.getString("taxtype");
		// The header labels mark price as the untaxed unit price and taxprice as the tax-included
		// one. Type "1" drops the untaxed pair, type "2" drops the tax-included pair, and any
		// other value keeps all four columns.
		if (Objects.equals("1", taxType)) {
			columnKeys.remove("amount");
			columnKeys.remove("price");
		}else if (Objects.equals("2", taxType)) {
			columnKeys.remove("taxamount");
			columnKeys.remove("taxprice");
		}
		// The rank column is exported only when the bill has isopenrank set; adjust is never
		// exported.
		if(!obj.getBoolean("isopenrank")) {
			columnKeys.remove("rank");
		}
		columnKeys.remove("adjust");
		excelDataEntity.setColumnKeyList(columnKeys);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The upload listener is registered only if the form has an "import" control.
		Button button = this.getControl("import");
		if(null!=button) {
			button.addUploadListener(this);
		}
	}
	
	@Override
	protected Object getVal(String column, int index, Object val, StringBuilder msg) {
		// Under taxtype "1" only taxprice goes to the base parser; price falls through to the
		// final else and comes back null. Type "2" is the reverse. Every column not named below,
		// such as qty, also returns null.
		String taxType = getModel().getDataEntity().getString("taxtype");
		if (Objects.equals("1", taxType)) {
			if (Objects.equals(column, "taxprice")) {
				return super.getVal(column, index, val, msg);
			}
		}else if (Objects.equals("2", taxType)) {
			if (Objects.equals(column, "price")) {
				return super.getVal(column, index, val, msg);
			}
		}
		if ("reducetype".equals(column)) {
			// A null cell becomes the string "null", which fromName will not match. A failed match
			// appends the error message and falls through to the final return null.
			SrcVieReduceTypeEnum result = SrcVieReduceTypeEnum.fromName(String.valueOf(val));
			if (null == result) {
				// 值输入不正确
				IDataEntityProperty pro = this.getModel().getDataEntityType().findProperty(column);
				String proName = pro.getDisplayName();
				msg.append(String.format(
						ResManager.loadKDString("属性“%1$s值录入不正确。",
								"TndVieOnlineExportEdit_11", "scm-tnd-formplugin",
								new Object[0]),
						proName));
				msg.append('\n');
			}else {
				return result.getValue();
			}
		} 
		else if (Objects.equals(column, "note")) {
			if(Objects.isNull(val)) {
				return null;
			}
			String note = val.toString();
			// Lengths up to and including 255 characters pass to the base parser; anything longer
			// adds an error line and yields null.
			if (note.length()>255) {
				IDataEntityProperty pro = this.findPro(column);
				String proName = pro.getDisplayName();
				msg.append(String.format(
						ResManager.loadKDString("属性“%1$s”长度不能超过255字节", "TndVieOnlineExportEdit_0",
								"scm-tnd-formplugin", new Object[0]),
						proName));
				msg.append('\n');
			}else {
				return super.getVal(column, index, val, msg);
			}
		} 
		else if (Objects.equals(column, "taxitem")) {
			return super.getVal(column, index, val, msg);
		}else if (Objects.equals(column, "vieratio")) {
			return super.getVal(column, index, val, msg);
		}else if (Objects.equals(column, "viediffer")) {
			return super.getVal(column, index, val, msg);
		} else {
			return null;
		}
		// Reached only when reducetype or note fails validation.
		return null;
	}

	protected DynamicObject getCurrency(int index) {
		// The model rows are zero-based, so import index 1 reads row 0.
		Object curr = this.getModel().getValue("currency", index - 1);
		return  Objects.isNull(curr)?null:(DynamicObject)curr ;
	}
	

	private Object getTaxItem(Object val, String bdKey) {
		
		// 0L is returned when the cell is not numeric or when no record has that rate. For
		// example, "13" parses and is queried as taxrate = 13, but "13%" fails to parse and gives
		// 0L.
		Object taxItemId = 0L;
		try {
			val=new BigDecimal(String.valueOf(val));
		} catch (NumberFormatException e) {
			return taxItemId;
		}

		
		QFilter filter=new QFilter("taxrate","=", val);
		DynamicObject obj=QueryServiceHelper.queryOne(bdKey, "id", new QFilter[]{filter});
		if (null!=obj) {
			taxItemId=obj.get("id");
		}
		return taxItemId;		
		
	}
	
	
	@Override
	protected Object getBdVal(String column, String bdKey, Object val) {
		// Tax items are looked up by their tax rate rather than through the base lookup; all other
		// base data columns use the base method.
		if (column.equals("taxitem")) {
			return getTaxItem(val, bdKey);
		}
		return super.getBdVal(column, bdKey, val);	
	}	
	

	public Object getRowVal(DynamicObject col, String column, int index) {
		// Starts as an empty string, so null values, failed reads and unhandled reference columns
		// all export as blank cells.
		Object val = "";
		Object columnVal = null;
		if ("project".equals(column)) {
			DynamicObject project = col.getDynamicObject(column);
			if (project != null) {
				val = project.get("bidname");
			}
		} else if ("reducetype".equals(column)) {
			val = SrcVieReduceTypeEnum.getNameByValue(col.getString(column));
		} else {
			try {
				// A column missing from the row throws here; the error is logged and the cell
				// stays blank.
				columnVal = col.get(column);
			} catch (Exception e) {
				BizLog.log(String.format(
						ResManager.loadKDString("获取值失败：%1$s", "TndVieOnlineExportEdit_10",
								"scm-tnd-formplugin", new Object[0]),
						e.getMessage()));
			}
			if (Objects.nonNull(columnVal)) {
				if (columnVal instanceof DynamicObject) {
					if (column.equals("material")) {
						val = ((DynamicObject) columnVal).get("number");
					} else if ("unit".equals(column)) {
						val = ((DynamicObject) columnVal).get("name");
					}else if(Objects.equals("currency", column)) {
						val = ((DynamicObject) columnVal).get("name");
					} else if (column.equals("taxitem")) {
						val = ((DynamicObject) columnVal).getBigDecimal("taxrate");
						// Trailing zeros are dropped, so a rate of 13.00 is exported as "13".
						val = ((BigDecimal) val).stripTrailingZeros().toPlainString();
					}
				} else if (columnVal instanceof BigDecimal) {
					// Scale comes from the row's currency. For example, with priceprecision 2, a
					// price of 12.345 rounds HALF_UP to 12.35; without a currency the value is
					// left unchanged.
					DynamicObject currObj = col.getDynamicObject("currency");
					switch (column) {
					case "qty":
						val = setQtyScaleByUnit(col.getLong("unit.id"), (BigDecimal) columnVal);
						break;
					case "price":
					case "taxprice":
						val = setPriceScaleByCurr(currObj, (BigDecimal) columnVal);
						break;
					case "amount":
					case "taxamount":
						val = setAmountScaleByCurr(currObj, (BigDecimal) columnVal);
						break;
					default:
						val = columnVal;
						break;
					}
				} else if (columnVal instanceof Boolean) {
					// Booleans export as localized yes/no text; dates export in yyyy-MM-dd
					// HH:mm:ss form.
					if ((boolean) columnVal) {
						val = ResManager.loadKDString("是", "TndVieOnlineExportEdit_2",
								"scm-tnd-formplugin", new Object[0]);
					} else {
						val = ResManager.loadKDString("否", "TndVieOnlineExportEdit_3",
								"scm-tnd-formplugin", new Object[0]);
					}
				} else if (columnVal instanceof Date) {
					val = DateUtil.date2str((Date) columnVal, "yyyy-MM-dd HH:mm:ss");
				} else {
					val = columnVal;
				}
			}
		}
		return val;
	}

	protected void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
		// These three entry columns get a '*' prefix and are marked as required columns.
		Map<String, String> mustInputProMap = new HashMap<>(8);
		mustInputProMap.put( "entryentity.price", ResManager.loadKDString("报价分录.未税单价",
						"TndVieOnlineExportEdit_4", "scm-tnd-formplugin", new Object[0]));
		mustInputProMap.put( "entryentity.taxprice", ResManager.loadKDString(
				"报价分录.含税单价", "TndVieOnlineExportEdit_5", "scm-tnd-formplugin", new Object[0]));
		mustInputProMap.put( "entryentity.taxitem", 
				ResManager.loadKDString("报价分录.税率", "TndVieOnlineExportEdit_6", "scm-tnd-formplugin", new Object[0]));
		
		List<String> columnTitleList = new ArrayList<>();
		// Counts only the titles actually added, so each index in mustInputIndexList matches that
		// title's position in columnTitleList.
		Integer rowCount = 0;
		List<Integer> mustInputIndexList = new ArrayList<>();
		Map<String, String> proMap = PdsMetadataUtil.getProMap(excelDataEntity.getEntityKey(), false);
		proMap.put("entryentity.srcentryid", ResManager.loadKDString("评分分录.明细ID", "TndVieOnlineExportEdit_7", "scm-tnd-formplugin", new Object[0]));
		for (int i = 0; i < excelDataEntity.getColumnKeyList().size(); i++) {
			String column = excelDataEntity.getColumnKeyList().get(i);
			String proName = proMap.getOrDefault((excelDataEntity.getEntryKey() + "." + column),
					ResManager.loadKDString(".未定义", "TndVieOnlineExportEdit_8", "scm-tnd-formplugin", new Object[0]));

			if (StringUtils.isBlank(proName)) {
				continue;
			}
			StringBuilder headTitleSb = new StringBuilder();
			String configKey = getEntryKey() + "." + column;
			if (null != mustInputProMap.get(configKey)) {
				headTitleSb.append('*');
				mustInputIndexList.add(rowCount);
			} else if ("srcentryid".equals(column)) {
				headTitleSb.append(ResManager.loadKDString("*(勿改勿删)", "TndVieOnlineExportEdit_9", "scm-tnd-formplugin", new Object[0]));
				mustInputIndexList.add(rowCount);
			}
			// Takes the text after the first dot, so ".未定义" yields "未定义". A name with no dot makes
			// proNames[1] throw ArrayIndexOutOfBoundsException.
			String[] proNames = proName.split("\\.");
			headTitleSb.append(proNames[1]);
			// For example, this produces "*含税单价${taxprice}" when column keys are added to the
			// header.
			if (excelDataEntity.isAddColumnKeyToHeader()) {
				// 追加主标identifier(字段英文版本)
				headTitleSb.append("${");
				headTitleSb.append(column);
				headTitleSb.append('}');
			}
			columnTitleList.add(headTitleSb.toString());
			rowCount++;
		}
		excelDataEntity.setExcelHeader(columnTitleList);
		setColumnTitleColor(excelDataEntity, mustInputIndexList);
	}

	protected void setColumnTitleColor(ExcelDataEntity excelDataEntity, List<Integer> mustInputIndexList) {
		CellStyle style = getCellStyle(excelDataEntity);
		for (Integer colIndex : mustInputIndexList) {
			// Index 0 is skipped, so a required column in the first position is never styled. Each
			// IOException is logged and the loop goes on to the next column.
			if(colIndex > 0) {
				try {
					excelDataEntity.setStyle(0, 0, colIndex, style, 4000);
				} catch (IOException e) {
					BizLog.log(e.getMessage());
				}
			}
		}
	}
	
	protected CellStyle getCellStyle(ExcelDataEntity excelDataEntity) {
		// One shared style per call: a solid 25% grey fill with a red font, applied to every
		// required title.
		CellStyle style = excelDataEntity.getWorkbook().createCellStyle();
		style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setAlignment(HorizontalAlignment.GENERAL);
		Font font = excelDataEntity.getWorkbook().createFont();
		font.setColor(IndexedColors.RED.getIndex());
		style.setFont(font);
		return style;
	}
	
	
	
	private BigDecimal setAmountScaleByCurr(DynamicObject currObj, BigDecimal amount) {
		// A null currency leaves the amount unscaled; otherwise amtprecision sets the scale,
		// rounding HALF_UP.
		return Objects.isNull(currObj) ? amount : amount.setScale(currObj.getInt("amtprecision"), RoundingMode.HALF_UP);
	}
	
	private BigDecimal setPriceScaleByCurr(DynamicObject currObj, BigDecimal amount) {
		return Objects.isNull(currObj) ? amount : amount.setScale(currObj.getInt("priceprecision"), RoundingMode.HALF_UP);
	}

	private BigDecimal setQtyScaleByUnit(Object unitPk, BigDecimal qty) {
		// If the unit cannot be loaded, the quantity is returned unchanged.
		DynamicObject unitObj = BusinessDataServiceHelper.loadSingle(unitPk, "bd_measureunits");
		if (Objects.isNull(unitObj)) {
			return qty;
		}
		return setScaleByUnit(unitObj, qty);
	}

	/**
	 * 根据计量单位设置精度
	 */
	private BigDecimal setScaleByUnit(DynamicObject unitObj, BigDecimal oldValue) {
		// Zero always returns BigDecimal.ZERO with scale 0, whatever the unit's precision.
		if (BigDecimal.ZERO.compareTo(oldValue) == 0) {
			return BigDecimal.ZERO;
		}
		// RoundingMode.HALF_UP, "1","舍入",
		// RoundingMode.DOWN, "2","去尾",
		// RoundingMode.UP, "3","进一"
		RoundingMode roundingMode;
		int scale = unitObj.getInt("precision");
		String precisionAccount = unitObj.getString("precisionaccount");
		// A null precisionaccount makes this string switch throw NullPointerException. For
		// example, with precision 2 and code "3", 1.231 rounds UP to 1.24.
		switch (precisionAccount) {
		case "2":
			roundingMode = RoundingMode.DOWN;
			break;
		case "3":
			roundingMode = RoundingMode.UP;
			break;
		default:
			roundingMode = RoundingMode.HALF_UP;
			break;
		}
		return oldValue.setScale(scale, roundingMode);
	}	
	
	protected int getScale(String column) {
		int scale;
		int scaleScore = 4;
		int scaleWeight = 2;
		int scaleDefault = 6;
		// The score columns use 4 decimal places, the weight and threshold columns use 2, and
		// every other column uses 6.
		switch (column) {
		case "score":
		case "scorerscore":
		case "sysscore":
			scale = scaleScore;
			break;
		case "indexweight":
		case "threshold":
		case "scorerweight":
			scale = scaleWeight;
			break;
		default:
			scale = scaleDefault;
			break;
		}
		return scale;
	}
}
