package app.sdk.core.domain.db.entities;

/**
 * One key/value row of key_value_data.
 */
public final class KeyValueEntity {
    /**
     * id is the key of the row.
     */
    public final String id;
    public final String value;

    public KeyValueEntity(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
