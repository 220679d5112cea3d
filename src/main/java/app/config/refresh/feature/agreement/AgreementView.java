package app.config.refresh.feature.agreement;

/**
 * The agreement screen as its presenter and link handler see it.
 */
public interface AgreementView {
    void onConsentResult(boolean dataCollectionEnabled);

    /**
     * LinkSpanHandler calls this for internal links, after setting the presenter flag.
     */
    void openDataCollectionSettings();

    void openUrl(String url);
}
