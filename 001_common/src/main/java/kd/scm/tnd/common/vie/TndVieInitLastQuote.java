/*
 * Fills the quotation grid with the supplier's previous quote after the bid count has been set on
 * the context. Each row is matched to a quote list by its purlist id, and the first quote in that
 * list supplies the values. They are written to the "last" fields and to the editable fields, then
 * the mapped extension properties are copied. Cost detail is copied only when the quote belongs to
 * the current turns. All writes sit between beginInit and endInit, and the grid is refreshed once
 * at the end.
 */
package kd.scm.tnd.common.vie;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 上轮报价
 *
 */
public class TndVieInitLastQuote implements ITndVieInitStatic  {

	private static final long serialVersionUID = 1L;



	@Override
	public void process(PdsVieContext context) {
		PdsVieHelper.setBidCount(context);

		setLastQuote(context);
	}

	/**
	 * Returns early, leaving the grid untouched, when there are no rows or no stored quotes for
	 * this supplier.
	 */
	protected void setLastQuote(PdsVieContext context) {
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
        if (rows == null || rows.size() == 0) {
            return;
        }
        Map<String, List<DynamicObject>> quoteMap = PdsVieHelper.getSupplierQuoteMap(context);
        if (quoteMap == null || quoteMap.size() == 0) {
            return;
        }
        List<String> properties = context.getExtProperties();
        // Stays empty, so no mapped property is excluded from the copy.
        Set<String> excludedFields = new HashSet<>();
        int index = 0;
        context.getView().getModel().beginInit();
        // index counts every row, including those with no matching quote, so it always equals the
        // row's position in the entry collection.
        for (DynamicObject row : rows) {
            String key = row.getString("purlist.id");
            List<DynamicObject> quoteObjs = quoteMap.get(key);
            if (quoteObjs != null) {
                // Only the first element of each quote list is used; any further quotes for the
                // same purlist line are ignored.
                setEntryValue((AbstractFormDataModel) context.getView().getModel(), quoteObjs.get(0), index);
                if (null != properties && properties.size() > 0) {
                    PdsCommonUtils.copyDynamicObjectValue(quoteObjs.get(0),
                        properties,
                        excludedFields,
                        context.getView().getModel(),
                        index);
                }
                // Cost detail is carried over only for a quote made in the current turns; quotes
                // from an earlier turns leave costdetail as loaded.
                if (context.getTurns().equals(quoteObjs.get(0).getString("turns"))) {
                    context.getView().getModel().setValue("costdetail", quoteObjs.get(0).getString("costdetail"),
                        index);
                }
            }

            index++;
        }
        context.getView().getModel().endInit();

        context.getView().updateView("entryentity");
    }

    /**
     * Most quote values are written twice, once into the last-prefixed field and once into the
     * editable field of the same name. Tax rate, amounts, local-currency values, exchange-rate
     * data, quotation, quote date, reduce type and increase price are written only once. The
     * exchange-rate table goes into exratetable_id.
     */
    protected void setEntryValue(AbstractFormDataModel model, DynamicObject quoteObj, int index) {
        model.setValue("lastvieratio", quoteObj.get("vieratio"), index);
        model.setValue("vieratio", quoteObj.get("vieratio"), index);
        model.setValue("lastviediffer", quoteObj.get("viediffer"), index);
        model.setValue("viediffer", quoteObj.get("viediffer"), index);
        model.setValue("lastcurrency", quoteObj.get("currency"), index);
        model.setValue("currency", quoteObj.get("currency"), index);
        model.setValue("lastprice", quoteObj.get("price"), index);
        model.setValue("price", quoteObj.get("price"), index);
        model.setValue("lasttaxprice", quoteObj.get("taxprice"), index);
        model.setValue("taxprice", quoteObj.get("taxprice"), index);
        model.setValue("lasttaxitem", quoteObj.get("taxitem"), index);
        model.setValue("taxitem", quoteObj.get("taxitem"), index);
        model.setValue("taxrate", quoteObj.get("taxrate"), index);
        model.setValue("amount", quoteObj.get("amount"), index);
        model.setValue("taxamount", quoteObj.get("taxamount"), index);
        model.setValue("locprice", quoteObj.get("locprice"), index);
        model.setValue("loctaxprice", quoteObj.get("loctaxprice"), index);
        model.setValue("locamount", quoteObj.get("locamount"), index);
        model.setValue("loctaxamount", quoteObj.get("loctaxamount"), index);
        model.setValue("loccurr", quoteObj.get("loccurr"), index);
        model.setValue("exratetable_id", quoteObj.get("exratetable"), index);
        model.setValue("exratedate", quoteObj.get("exratedate"), index);
        model.setValue("exrate", quoteObj.get("exrate"), index);
        model.setValue("quotation", quoteObj.get("quotation"), index);
        model.setValue("quotedate", quoteObj.get("quotedate"), index);
        model.setValue("reducetype", quoteObj.get("reducetype"), index);
        model.setValue("increaseprice", quoteObj.get("increaseprice"), index);
        model.setValue("ispresent", quoteObj.getBoolean("ispresent"), index);
        model.setValue("lastispresent", quoteObj.getBoolean("ispresent"), index);
        model.setValue("isdiscarded", quoteObj.getBoolean("isdiscarded"), index);
        model.setValue("lastisdiscarded", quoteObj.getBoolean("isdiscarded"), index);
	}
}
