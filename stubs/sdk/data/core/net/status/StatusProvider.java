// Stand-in for the maker's SDK network status provider; its status goes to analytics as a value (0 here).
package sdk.data.core.net.status;

public final class StatusProvider {
    private static final StatusProvider INSTANCE = new StatusProvider();

    private StatusProvider() {
    }

    public static StatusProvider getInstance() {
        return INSTANCE;
    }

    public int getStatus() {
        return 0;
    }
}
