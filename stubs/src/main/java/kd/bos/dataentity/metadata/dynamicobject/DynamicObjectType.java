// Stand-in for the host platform: the entity type of a row, its name and the properties the row holds.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;
    private final DynamicObject owner;

    public DynamicObjectType(String name, DynamicObject owner) {
        this.name = name;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return owner == null ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(owner.values());
    }

    public IDataEntityProperty findProperty(String propName) {
        return () -> propName;
    }
}
