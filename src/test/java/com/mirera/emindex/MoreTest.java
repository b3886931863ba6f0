/*
 * Drives the More tab of the launched app and the stored options behind it. moreTab switches to
 * tab 3 and returns that page's container, and click presses a button on the container's current
 * screen and returns the next intent the activity shadow recorded as started. The UI tests use
 * these to check that the Wi-Fi switch persists across a relaunch, that a language choice
 * refreshes the data and the texts, and that each link fires its intent. The last test calls
 * Option directly to check that the language default follows the device locale until a saved value
 * replaces it.
 */
package com.mirera.emindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mirera.emindex.configs.Option;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.dialog.LanguageChooserDialogFragment;
import com.mirera.emindex.fragments.AboutFragment;
import com.mirera.emindex.fragments.ContainerFragment;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The More tab's settings and links on a phone, and the options they rest on.
 */
public class MoreTest extends AppHarness {

    private ContainerFragment moreTab() {
        // settle runs between the tab switch and the read, so the switch has taken effect before
        // page 3's container is fetched.
        activity().setTab(3);
        settle();
        return page(3);
    }

    private Intent click(int button) {
        moreTab().getCurrentFragment().getView().findViewById(button).performClick();
        settle();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // click sees only its own intent, or null if the button started nothing.
        return shadowOf(activity()).getNextStartedActivity();
    }

    @Test
    public void wifiSwitchIsSavedAndShownOnTheNextStart() throws Exception {
        launch();
        Switch wifi = moreTab().getCurrentFragment().getView().findViewById(R.id.more_swWifi);
        // On a fresh install the switch is off, so the click below turns it on.
        assertFalse(wifi.isChecked());

        wifi.performClick();
        // The option is read back right after the toggle, so the value must be saved when the
        // switch changes, not when the screen is left.
        assertTrue(Option.get(context()).getDownloadViaWifi());

        // A second launch builds a new activity, so the checked state can only come from the
        // stored option.
        launch();
        assertTrue(((Switch) moreTab().getCurrentFragment().getView().findViewById(R.id.more_swWifi)).isChecked());
    }

    @Test
    public void languageChoiceDownloadsTheDataAgainAndRestartsInThatLanguage() throws Exception {
        launch();
        // The returned intent is not used because the language button opens a dialog fragment
        // inside the tab rather than starting an activity.
        click(R.id.more_btnLanguage);
        // The dialog is looked up in the container's child fragment manager under its class's
        // simple name as the tag.
        Fragment dialog = moreTab().getChildFragmentManager().findFragmentByTag(LanguageChooserDialogFragment.class.getSimpleName());
        RadioButton german = dialog.getView().findViewById(R.id.language_rdGermany);
        assertTrue(german.isChecked());

        ((RadioButton) dialog.getView().findViewById(R.id.language_rdFrench)).performClick();
        // The French choice triggers a new download. The test waits until the update manager
        // exists, reports data available and is no longer downloading.
        waitFor(() -> activity().getUpdateManager() != null && activity().getUpdateManager().isDataAvailable()
                && !activity().getUpdateManager().isDownloading());

        assertEquals("fr", Option.get(context()).getLanguage());
        assertEquals("Méthodes", ((TextView) activity().findViewById(R.id.toolbar_tvTitle)).getText().toString());
        // Method 101's title is read from the database, so this shows that the French data was
        // stored and not only the UI texts.
        assertEquals("Acupuncture", new Select().from(EMMethod.class).byIds("101").querySingle().getTitle());
        // Reopening the dialog checks that it preselects the saved language instead of a fixed
        // default.
        click(R.id.more_btnLanguage);
        Fragment again = moreTab().getChildFragmentManager().findFragmentByTag(LanguageChooserDialogFragment.class.getSimpleName());
        assertTrue(((RadioButton) again.getView().findViewById(R.id.language_rdFrench)).isChecked());
    }

    @Test
    public void linksOpenMailChooserStoreHomePageShareAndAbout() throws Exception {
        launch();
        Intent chooser = click(R.id.more_btnEmail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, so it is unwrapped from EXTRA_INTENT before it
        // is checked.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI has no recipient; only the subject and body come from string resources.
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(activity().getString(R.string.send_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity().getString(R.string.send_mail_body), mail.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("market://details?id=com.mirera.emindex", click(R.id.more_btnAppStore).getDataString());
        assertEquals(activity().getString(R.string.home_page), click(R.id.more_btnHomePage).getDataString());
        // The share address is compared with a literal, not with a resource.
        assertEquals("http://www.directory.example", click(R.id.more_btnShare).getDataString());

        // Without a store app the store's web page opens.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mirera.emindex")), browser());
        // With activity checking on, starting an intent that nothing resolves throws. The market
        // intent fails, and the app falls back to the https store page, which the browser entry
        // registered above resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(click(R.id.more_btnAppStore).getDataString().startsWith("https://"));

        click(R.id.more_btnAbout);
        // About opens inside the More tab's own container instead of starting an activity.
        assertTrue(moreTab().getCurrentFragment() instanceof AboutFragment);
        TextView content = moreTab().getCurrentFragment().getView().findViewById(R.id.about_tvContent);
        // Both sides are compared as plain text, so the HTML markup in the resource and the
        // styling spans do not matter.
        assertEquals(Html.fromHtml(activity().getString(R.string.text_about)).toString(), content.getText().toString());
    }

    /**
     * A minimal resolver entry. A package name and a class name are enough for the package manager
     * shadow to treat the intent as resolvable.
     */
    private static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        return info;
    }

    @Test
    public void optionDefaultsToTheDeviceLanguageAndSurvivesSaving() {
        // Locale.setDefault is process-wide, so the device locale is saved here and restored in
        // finally to avoid leaking into later tests.
        Locale device = Locale.getDefault();
        Context context = context();
        try {
            // Each pair is the device language and the expected option language. French and
            // Italian are kept, and any other language, here English, falls back to German.
            String[][] cases = {{"fr", "fr"}, {"it", "it"}, {"en", "de"}};
            for (String[] c : cases) {
                // Clearing the app's preferences before each case removes any saved language, so
                // get must derive it from the locale again.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
                Locale.setDefault(new Locale(c[0]));
                assertEquals(c[1], Option.get(context).getLanguage());
            }
            Option option = Option.get(context);
            option.setDownloadViaWifi(true);
            option.setLanguage("it");
            option.save(context);
            // Changing the device locale after save must not matter, because a stored language
            // overrides the locale default.
            Locale.setDefault(Locale.FRENCH);
            assertTrue(Option.get(context).getDownloadViaWifi());
            assertEquals("it", Option.get(context).getLanguage());
        } finally {
            Locale.setDefault(device);
        }
    }
}
