/*
 * On new data, runs the TndVieMessageShowHandler extension through ExtPluginFactory with a context
 * holding this view, so the handler fills the message form from the operation log record.
 */
package kd.scm.tnd.formplugin.edit;

import java.util.EventObject;

import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class TndVieMessagePlugin extends AbstractFormPlugin implements UploadListener {

    @Override
    public void afterCreateNewData(EventObject e) {
    	ExtPluginContext context = new ExtPluginContext();
    	context.setView(this.getView());
    	ExtPluginFactory.executeExtplugin(TndVieMessageShowHandler.class.getSimpleName(), context, true,
    			TndVieMessageShowHandler.class.getName());
    }
}
