package app.sdk.core.domain.db.entities;

/**
 * One stored trigger: id is the trigger's key hash, name its TriggerType name.
 */
public final class TriggerEntity {
    /**
     * The trigger's key hash, passed in as given; nothing here generates it.
     */
    public final long id;
    public final String name;

    public TriggerEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
