// Stand-in for the host platform: a property of an entity, known by its name (the name is its display name too).
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    default String getDisplayName() {
        return getName();
    }
}
