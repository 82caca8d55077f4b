// Stand-in for the host platform: the metadata of a bill entity (its display name).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType {

    private final LocaleString displayName;

    public MainEntityType(String displayName) {
        this.displayName = new LocaleString(displayName);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
