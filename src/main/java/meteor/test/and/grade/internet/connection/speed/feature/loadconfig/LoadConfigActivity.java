package meteor.test.and.grade.internet.connection.speed.feature.loadconfig;

import android.os.Bundle;

import java.util.concurrent.Executors;

import app.actions.ConsentController;
import app.actions.MainActivityLauncher;
import app.config.refresh.ui.BaseActivity;
import app.consent.UseCaseExecutor;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Progress screen after the agreement: applies the consent choice and loads the config, then the
 * main screen replaces it.
 */
public class LoadConfigActivity extends BaseActivity {

    public ConsentController consentController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_config);

        // Applied once: a recreated screen (rotation) does not apply the consent again.
        if (savedInstanceState == null) {
            // A missing extra counts as consent not given.
            boolean consentGiven = getIntent().getBooleanExtra("INTENT_KEY_CONSENT_GIVEN", false);
            // On a recreated screen this field stays null. The launcher holds the application
            // context, so starting the main screen does not depend on this activity still
            // existing.
            consentController = new ConsentController(
                    new MainActivityLauncher(getApplicationContext()),
                    Application.getDataManager(),
                    new UseCaseExecutor(Executors.newSingleThreadExecutor())
            );
            consentController.onResult(consentGiven);
        }
    }
}
