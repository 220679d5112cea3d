package vendor.platform.sdk.data.service;

/**
 * A client of the result relay: changed values, updates, coded values, results and resets.
 */
public interface ResultListener {
    /**
     * A client must implement all five methods, one for each kind of relayed event.
     */
    void onChanged(String taskCase, String taskKey, String value);

    void onUpdated(String taskCase, String taskKey, String value);

    void onValue(int code, String text);

    void onResult(String taskCase, String taskKey, String value);

    void onReset(String taskCase);
}
