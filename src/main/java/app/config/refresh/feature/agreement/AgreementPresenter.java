package app.config.refresh.feature.agreement;

import app.config.refresh.util.AnalyticsTracker;

/**
 * State of the agreement screen: its view, settings, analytics, and whether the data collection
 * settings were opened from the agreement's link.
 */
public class AgreementPresenter {
    public final AgreementView view;
    public final AgreementRepository repository;
    public final AnalyticsTracker analyticsTracker;
    /**
     * Set to true by LinkSpanHandler just before the internal link opens the data collection
     * settings; false otherwise.
     */
    public boolean dataCollectionSettingsOpened;

    public AgreementPresenter(AgreementView view, AgreementRepository repository, AnalyticsTracker analyticsTracker) {
        this.view = view;
        this.repository = repository;
        this.analyticsTracker = analyticsTracker;
    }
}
