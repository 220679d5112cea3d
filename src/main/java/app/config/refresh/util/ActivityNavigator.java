package app.config.refresh.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.core.text.HtmlCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.config.refresh.settings.AppSettings;
import app.config.refresh.ui.LinkSpanHandler;
import common.log.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Static helpers for starting screens, theming, link text and screen geometry.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * Starts the screen; with animate set and an Activity as context, it slides in from the right.
     */
    public static void launch(Context context, Intent intent, boolean animate) {
        // The transition is overridden right after startActivity, which is when it applies to that
        // start.
        context.startActivity(intent);
        if (animate && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        }
    }

    public static void applyPreferredTheme(Activity activity) {
        // Must run before setContentView for the theme to apply.
        activity.setTheme(R.style.AppTheme);
    }

    /**
     * True once the agreement screen has been shown; def when nothing is stored yet.
     */
    public static boolean isAgreementShown(Context context, boolean def) {
        // Reads the given context's default preferences, so it does not depend on
        // Application.instance being set.
        return AppSettings.getInstance().prefs(context).getBoolean("pref_has_user_seen_agreement_activity", def);
    }

    public static Spanned parseHtml(String html) {
        // Legacy mode separates block elements with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Replaces each link of the text with a clickable span that hands its URL to the handler.
     */
    public static CharSequence linkify(Spanned text, final LinkSpanHandler handler) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // getSpans returns an array, so spans can be removed inside this loop.
        for (final URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            // The original range and flags are kept, so the clickable span covers the same text.
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL is read when clicked, from the span that was removed.
                    handler.onLinkClicked(urlSpan.getURL());
                }
            }, start, end, flags);
        }
        // The spans only receive clicks if the TextView has a LinkMovementMethod.
        return builder;
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.log("ActivityNavigator", e);
            // An empty string when the package is not found; the error is logged.
            return "";
        }
    }

    public static int[] locationOnScreen(View view) {
        // Index 0 is x and index 1 is y, in screen pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 8 dp at density 2.75 is 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Package names of the installed apps; these go first in the app lists.
     */
    public static List<String> getPreferredPackages() {
        List<String> packages = new ArrayList<>();
        // From API 30 this lists only the packages visible to this app.
        for (PackageInfo info : Application.getAppContext().getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        return packages;
    }
}
