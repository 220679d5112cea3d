package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.config.refresh.settings.AppSettings;
import app.config.refresh.ui.BaseActivity;
import app.performance.PerformanceConfig;
import app.performance.Rating;
import app.results.AppResult;
import app.results.SpeedResult;
import app.speedtest.test.SpeedTestController;
import app.speedtest.test.mapper.ResultMapper;
import app.speedtest.test.mapper.StatusMapper;
import app.speedtest.test.state.TestState;
import app.task.types.TransferTypes;
import app.ui.SpeedTestResultListener;

import lib.measurement.sdk.config.mapper.JobResultMappers;
import lib.measurement.sdk.task.client.TaskServiceClient;
import lib.measurement.sdk.task.connection.DefaultTaskServiceConnector;
import lib.measurement.ui.speedtest.state.TestStatus;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * The launcher and main screen. On a first run (agreement not seen yet) it hands over to the
 * agreement. Otherwise it runs a speed test through SpeedTestController, shows each status with
 * the values measured so far, stores a finished test where SpeedTestDatabase.latestResult() reads
 * it, and shows the overall grade and the grades of the apps chosen in the app chooser.
 */
public class MainActivity extends BaseActivity implements SpeedTestResultListener {

    /** Request code of the app chooser; its result 1 means the apps changed, 2 means test now. */
    public static final int REQUEST_APP_CHOOSER = 1;

    public SpeedTestController speedTestController;

    public TextView statusText;
    public TextView errorText;
    public TextView serverText;
    public TextView pingText;
    public TextView downloadText;
    public TextView uploadText;
    public TextView gradeText;
    public TextView appGradesText;

    /** Set once a run's result is stored: JUST_COMPLETED is reported twice per run. */
    public boolean resultStored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first start nothing below runs: no views and no controller. This is why onDestroy
        // checks for null.
        if (!AppSettings.getInstance().getPreferences().getBoolean("pref_has_user_seen_agreement_activity", false)) {
            startActivity(new Intent(this, AgreementActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbarMainActivity);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        statusText = findViewById(R.id.tvStatus);
        errorText = findViewById(R.id.tvError);
        serverText = findViewById(R.id.tvServer);
        pingText = findViewById(R.id.tvPing);
        downloadText = findViewById(R.id.tvDownload);
        uploadText = findViewById(R.id.tvUpload);
        gradeText = findViewById(R.id.tvGrade);
        appGradesText = findViewById(R.id.tvAppGrades);

        // The listener is set before bind, so results delivered once bound already have a listener
        // to reach.
        speedTestController = new SpeedTestController(
                new TaskServiceClient(new DefaultTaskServiceConnector(getApplicationContext(), null)),
                new JobResultMappers(),
                new StatusMapper(),
                new ResultMapper(),
                new TestState());
        speedTestController.setListener(this);
        speedTestController.bind(this);

        Button startButton = findViewById(R.id.btStartTest);
        startButton.setOnClickListener(v -> startTest());

        Button chooseAppsButton = findViewById(R.id.btChooseApps);
        chooseAppsButton.setOnClickListener(v ->
                startActivityForResult(new Intent(this, AppChooserActivity.class), REQUEST_APP_CHOOSER));

        Button settingsButton = findViewById(R.id.btSettings);
        settingsButton.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));

        Button feedbackButton = findViewById(R.id.btFeedback);
        feedbackButton.setOnClickListener(v -> startActivity(new Intent(this, MessageMonsterActivity.class)));

        // Rating mode of the feedback screen, all five stars filled to begin with.
        Button rateButton = findViewById(R.id.btRate);
        rateButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, MessageMonsterActivity.class);
            intent.putExtra("RATING_VALUE", 5);
            startActivity(intent);
        });

        showGrades();
    }

    public void startTest() {
        // Cleared so that this run's JUST_COMPLETED stores a new row.
        resultStored = false;
        errorText.setVisibility(View.GONE);
        speedTestController.start();
    }

    @Override
    public void onResult(TestStatus status, TransferTypes result) {
        statusText.setText(statusTextId(status));
        // The error line follows the didError flag of the phase being shown, so it hides again
        // once the next run clears the flag.
        errorText.setVisibility(status.getDidError() ? View.VISIBLE : View.GONE);

        // The server name is preferred over the host. With both null the line is left empty.
        String server = result.getServerName() != null ? result.getServerName() : result.getServerHost();
        serverText.setText(server != null ? getString(R.string.main_server, server) : "");
        pingText.setText(result.getHasPingResult() ? getString(R.string.main_ping, result.getPingLatency()) : "");
        // Speeds arrive in kilobits per second and are shown in megabits per second, e.g. 25300 /
        // 1000.0 = 25.3.
        downloadText.setText(result.getHasNetworkResult() && result.getNetworkValue() != null
                ? getString(R.string.main_download, result.getNetworkValue() / 1000.0) : "");
        uploadText.setText(result.getHasServiceResult() && result.getServiceValue() != null
                ? getString(R.string.main_upload, result.getServiceValue() / 1000.0) : "");

        // Also reset when a run opens, so a run not begun through startTest still stores its
        // result.
        if (status == TestStatus.PING_RUNNING) {
            resultStored = false;
        }
        // Stores once per run: the second JUST_COMPLETED is skipped and failed runs are never
        // stored. A missing speed is stored as 0, while ping latency is passed as it is.
        if (status == TestStatus.JUST_COMPLETED && !status.getDidError() && !resultStored) {
            resultStored = true;
            SpeedTestDatabase.getInstance(this).insert(new SpeedResult(
                    result.getPingLatency(),
                    result.getNetworkValue() != null ? result.getNetworkValue() : 0L,
                    result.getServiceValue() != null ? result.getServiceValue() : 0L));
            // Refreshed after the insert so that latestResult reads the row just stored.
            showGrades();
        }
    }

    /** The overall grade of the latest stored test, and the grade of each chosen app. */
    public void showGrades() {
        SpeedResult latest = SpeedTestDatabase.getInstance(this).latestResult();
        if (latest == null) {
            gradeText.setText(R.string.main_no_grade);
        } else {
            gradeText.setText(getString(R.string.main_grade, ratingText(PerformanceConfig.getRating(this, latest))));
        }

        StringBuilder appGrades = new StringBuilder();
        List<AppResult> chosenApps = PerformanceConfig.getResults(this);
        for (AppResult app : chosenApps) {
            if (app == null) {
                continue;
            }
            if (appGrades.length() > 0) {
                appGrades.append('\n');
            }
            appGrades.append(getString(R.string.main_app_grade, app.info.appName, ratingText(app.rating)));
        }
        appGradesText.setText(appGrades);
    }

    /**
     * A null rating shows rating_none. Any value other than the three named ones shows as poor.
     */
    public String ratingText(Rating rating) {
        if (rating == null) {
            return getString(R.string.rating_none);
        }
        switch (rating) {
            case AWESOME:
                return getString(R.string.rating_awesome);
            case VERY_GOOD:
                return getString(R.string.rating_very_good);
            case OK:
                return getString(R.string.rating_ok);
            default:
                return getString(R.string.rating_poor);
        }
    }

    /**
     * JUST_COMPLETED, and any status not listed, maps to the completed text.
     */
    public static int statusTextId(TestStatus status) {
        switch (status) {
            case PING_RUNNING:
                return R.string.main_status_ping_running;
            case DL_PREPARING:
                return R.string.main_status_dl_preparing;
            case DL_RUNNING:
                return R.string.main_status_dl_running;
            case UL_PREPARING:
                return R.string.main_status_ul_preparing;
            case UL_STARTED:
                return R.string.main_status_ul_started;
            case UL_RUNNING:
                return R.string.main_status_ul_running;
            default:
                return R.string.main_status_just_completed;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 refreshes the grades; 2 refreshes them and then starts a test. Any other code,
        // including a cancel, changes nothing.
        if (requestCode == REQUEST_APP_CHOOSER) {
            if (resultCode == 1 || resultCode == 2) {
                showGrades();
            }
            if (resultCode == 2) {
                startTest();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate left early for the agreement.
        if (speedTestController != null) {
            speedTestController.stop(this);
        }
    }
}
