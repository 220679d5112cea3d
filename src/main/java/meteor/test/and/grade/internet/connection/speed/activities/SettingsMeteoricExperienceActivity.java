package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.config.refresh.ui.BaseActivity;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Settings sub-screen opened from its card in the settings hub: toolbar, title and up navigation.
 */
public class SettingsMeteoricExperienceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_meteoric_experience);

        final Toolbar toolbar = findViewById(R.id.toolbarSettingsMeteoricExperienceActivity);
        toolbar.setTitle(R.string.settings_meteoric_experience_title);
        setSupportActionBar(toolbar);
        // These calls depend on setSupportActionBar above. Before it, getSupportActionBar() has no
        // toolbar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Up just finishes this screen, so the user lands back on the screen that started it, such
        // as the settings hub.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }
}
