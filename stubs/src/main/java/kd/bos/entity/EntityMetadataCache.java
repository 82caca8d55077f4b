// Stand-in for the host platform: entity metadata by entity number (its display name is metadata form.<entity>.caption, else the number).
package kd.bos.entity;

import kd.bos.host.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        String caption = Meta.value("form." + entity + ".caption");
        return new MainEntityType(caption == null ? entity : caption);
    }
}
