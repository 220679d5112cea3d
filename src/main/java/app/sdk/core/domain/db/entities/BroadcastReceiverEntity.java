package app.sdk.core.domain.db.entities;

/**
 * One registered broadcast receiver type.
 */
public final class BroadcastReceiverEntity {
    /**
     * All fields are final, so a changed receiver needs a new instance.
     */
    public final long id;
    public final String name;

    public BroadcastReceiverEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
