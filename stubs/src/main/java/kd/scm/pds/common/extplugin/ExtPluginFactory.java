// Stand-in for the sibling library: finds the extension classes registered as ext.<name> in the metadata (in order), else the default class, and creates them.
package kd.scm.pds.common.extplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Meta;

public class ExtPluginFactory {

    private static final ExtPluginFactory INSTANCE = new ExtPluginFactory();

    public static ExtPluginFactory getInstance() {
        return INSTANCE;
    }

    /** the first class registered under the name, else the default class, else null */
    public Object getExtPluginInstance(String name, String defaultClass) {
        List<Object> all = getExtPluginInstancesSingle(name, defaultClass);
        return all.isEmpty() ? null : all.get(0);
    }

    public Object getExtPluginInstance(String name) {
        return getExtPluginInstance(name, null);
    }

    public Object getExtPluginInstanceSingle(String name, String defaultClass) {
        return getExtPluginInstance(name, defaultClass);
    }

    /** a full class name without registration stands for itself */
    public Object getExtPluginInstanceSingle(String name) {
        return getExtPluginInstance(name, name.indexOf('.') > 0 ? name : null);
    }

    /** every class registered under the name, in order; the default class alone when none is */
    @SuppressWarnings("unchecked")
    public <T> List<T> getExtPluginInstancesSingle(String name, String defaultClass) {
        List<Object> all = Meta.instances("ext." + name);
        if (all.isEmpty() && defaultClass != null) {
            all = new ArrayList<>();
            all.add(Meta.newInstance(defaultClass));
        }
        return (List<T>) all;
    }

    public static void executeExtplugin(String name, ExtPluginContext context, boolean isAll) {
        executeExtplugin(name, context, isAll, null);
    }

    /** runs the registered handlers (or the default one) on the context; all of them, or the first when isAll is false */
    public static void executeExtplugin(String name, ExtPluginContext context, boolean isAll, String defaultClass) {
        List<IExtPluginHandler> handlers = INSTANCE.getExtPluginInstancesSingle(name, defaultClass);
        for (IExtPluginHandler handler : handlers) {
            handler.process(context);
            if (!isAll) {
                return;
            }
        }
    }
}
