/*
 * Launches the app in two configurations and checks which activity class it gets and how each one
 * navigates. The default phone configuration gives the portrait activity with a four-tab
 * TabLayout. The sw600dp-land qualifier gives the landscape activity with radio buttons, a sliding
 * More panel and toolbar icons. title reads the toolbar text, assertPages checks that page i hosts
 * an instance of the i-th class given, and assertInfoPopupShown checks the most recent dialog. The
 * expected strings are the German texts of the default language.
 */
package com.mirera.emindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirera.emindex.fragments.AboutFragment;
import com.mirera.emindex.fragments.InsurerFragment;
import com.mirera.emindex.fragments.MethodDetailFragment;
import com.mirera.emindex.fragments.MethodFragment;
import com.mirera.emindex.fragments.MoreFragment;
import com.mirera.emindex.fragments.TherapistFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The app started from its launcher entry on a phone and on a tablet, and the info popup of both.
 */
public class StartTest extends AppHarness {

    private String title() {
        return ((TextView) activity().findViewById(R.id.toolbar_tvTitle)).getText().toString();
    }

    private void assertPages(Class<?>... screens) {
        // Only as many pages as classes are passed get checked, so a shorter list leaves the later
        // pages untested.
        for (int i = 0; i < screens.length; i++) {
            assertTrue(screens[i].isInstance(page(i).getCurrentFragment()));
        }
    }

    private void assertInfoPopupShown() {
        // getLatestDialog returns the last dialog shown anywhere, so this must run right after the
        // action that opens the popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The info text is searched for among all visible texts of the dialog window, so no
        // particular view id is required.
        assertTrue(visibleTexts(popup.getWindow().getDecorView()).contains(activity().getString(R.string.popup_info_text)));
    }

    @Test
    public void phoneStartsWithTitleAndFourTabsEachWithItsOwnPage() throws Exception {
        MainActivity activity = launch();

        assertTrue(activity instanceof PortraitMainActivity);
        assertEquals("Methoden", title());
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        String[] texts = {"Methoden", "Therapeuten", "Versicherer", "Mehr"};
        // Exactly four tabs, each with a German label and an icon.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // Each tab has its own container page, and these are the first screens in those pages.
        assertPages(MethodFragment.class, TherapistFragment.class, InsurerFragment.class, MoreFragment.class);

        // Selecting tab 2 must both move the pager to index 2 and retitle the toolbar, so the
        // tabs, pager and title stay in step.
        tabs.getTabAt(2).select();
        settle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.main_viewPager)).getCurrentItem());
        assertEquals("Versicherer", title());
    }

    @Test
    public void phoneInfoMenuItemShowsThePopup() throws Exception {
        launch();
        View item = activity().findViewById(R.id.action_info);

        // performClick returns true only when a click listener handled the click.
        assertTrue(item.performClick());
        settle();

        assertInfoPopupShown();
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletStartsWithRadioTabsMorePanelAndToolbarIcons() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity instanceof LandscapeMainActivity);
        // On the tablet, the fourth page starts on the about screen instead of the More list used
        // on the phone.
        assertPages(MethodFragment.class, TherapistFragment.class, InsurerFragment.class, AboutFragment.class);

        RadioButton insurer = activity.findViewById(R.id.main_rdInsurer);
        insurer.performClick();
        settle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.main_viewPager)).getCurrentItem());
        assertEquals("Versicherer", title());
        // The radio buttons act as one group, so checking the insurer button unchecks the methods
        // button.
        assertTrue(!((RadioButton) activity.findViewById(R.id.main_rdMethod)).isChecked());

        // More slides the panel down open below the bar, a second click slides it up shut.
        View panel = activity.findViewById(R.id.main_expLayoutMore);
        // The panel's Y position at launch is taken as its open position. The closed position is
        // that value minus the panel's height, which must be positive for the two positions to
        // differ.
        float open = panel.getY();
        assertTrue(panel.getHeight() > 0);
        activity.findViewById(R.id.main_rdMore).performClick();
        // The slide is animated, so the test waits for the panel to be visible and back at its
        // open Y position.
        waitFor(() -> panel.getVisibility() == View.VISIBLE && panel.getY() == open);
        assertEquals("Über diese App", title());
        TextView copyright = page(3).getCurrentFragment().getView().findViewById(R.id.about_tvCopyRight);
        assertEquals(View.VISIBLE, copyright.getVisibility());
        assertTrue(copyright.getText().toString().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        activity.findViewById(R.id.main_rdMore).performClick();
        waitFor(() -> panel.getY() == open - panel.getHeight());

        // The back icon shows while the tab has a screen to go back to, and takes it back.
        View back = activity.findViewById(R.id.toolbar_ivNavigate);
        assertEquals(View.GONE, back.getVisibility());
        activity.findViewById(R.id.main_rdMethod).performClick();
        // Pushing method 101's detail screen onto the method tab's container gives that tab a
        // screen to return to.
        page(0).replaceFragment(MethodDetailFragment.newInstance("101"), true);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        settle();
        assertTrue(page(0).getCurrentFragment() instanceof MethodFragment);
        assertEquals(View.GONE, back.getVisibility());

        // On the tablet, the info popup is opened from a toolbar icon instead of a menu item.
        activity.findViewById(R.id.toolbar_icInfo).performClick();
        settle();
        assertInfoPopupShown();
    }
}
