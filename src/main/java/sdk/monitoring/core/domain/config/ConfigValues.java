package sdk.monitoring.core.domain.config;

import java.util.List;

/**
 * Config values looked up by id; each lookup may give null when the value is not set.
 */
public interface ConfigValues {
    List<Integer> getIntList();

    Integer getDefaultInt();

    String getStringValue(int id);

    Integer getIntValue(int id);

    String getDefaultString();

    Integer getNullableInt(int id);

    /**
     * This returns a Boolean, not a boolean. Unboxing a null result in a condition throws
     * NullPointerException.
     */
    Boolean getFlag(int id);

    Integer getSecondInt(int id);

    String getStringOrNull(int id);

    String getLabel(int id);

    String getName(int id);

    Integer getThirdInt(int id);

    Boolean isEnabled(int id);

    Boolean isActive(int id);

    Boolean isVisible(int id);
}
