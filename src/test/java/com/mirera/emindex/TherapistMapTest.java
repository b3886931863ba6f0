/*
 * Drives the therapist tab (page 1) through its map, method selector, place selector and marker
 * info windows. openTherapistTab can grant location permissions before launch, selects the tab and
 * waits until the map exists. The helpers after it look up views in the container's current
 * fragment, so each lookup follows whichever screen is showing at that moment. chooseMethod and
 * waitForSearch treat a search as finished when the map screen is back, its method label ends with
 * the title and no progress dialog fragment is attached. The tests steer what the app receives by
 * editing files in dataDir or by putting a local proxy in front of the places address.
 */
package com.mirera.emindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.fragments.ContainerFragment;
import com.mirera.emindex.fragments.MethodSelectorFragment;
import com.mirera.emindex.fragments.PlaceSelectorFragment;
import com.mirera.emindex.fragments.TherapistDetailFragment;
import com.mirera.emindex.fragments.TherapistFragment;
import com.mirera.emindex.wsclient.googleplace.models.GooglePlaceAutoComplete;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TherapistMapTest extends AppHarness {

    /**
     * Set by openTherapistTab; the tests that use it must call that method first.
     */
    private MainActivity activity;

    /** Launches the app and opens the therapist tab, with or without location permission. */
    private void openTherapistTab(boolean permitted) throws Exception {
        if (permitted) {
            // Permissions are granted before launch so the app sees them from its first screen on.
            shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        activity = launch();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // The wait covers both the screen and its map, because map() yields nothing usable until
        // the MapView returns a map.
        waitFor(() -> current() instanceof TherapistFragment && map() != null);
    }

    private ContainerFragment page() {
        return page(1);
    }

    private Fragment current() {
        return page().getCurrentFragment();
    }

    private View view(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private com.google.android.gms.maps.GoogleMap map() {
        return ((MapView) view(R.id.mapview)).getMap();
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    /** Taps the row (a clickable TextView) showing this text. */
    private void clickText(View root, String text) {
        // A depth-first walk over the whole tree. Every TextView with exactly this text is
        // clicked, so two rows with the same text would both be clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Taps the map view where the marker at this coordinate is drawn. */
    private void tap(double lat, double lng) {
        MapView mapView = (MapView) view(R.id.mapview);
        // The coordinate is turned into a pixel with the current camera, so the tap hits the
        // marker only while the camera stays where it is.
        Point p = mapView.getMap().getProjection().toScreenLocation(new LatLng(lat, lng));
        long t = SystemClock.uptimeMillis();
        // A DOWN event and an UP event 50 ms later at the same point, with no movement in between,
        // form a single tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        settle();
    }

    /** Chooses a method in the selector's list, then waits until its search has answered. */
    private void chooseMethod(String title) throws Exception {
        click(R.id.therapist_map_tvMethod);
        ListView list = (ListView) view(R.id.frag_method_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((EMMethod) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // The click passes a null view and uses the row index as both position and id,
                // which is enough for the list's item-click listener.
                list.performItemClick(null, i, i);
            }
        }
        waitForSearch(title);
    }

    private void waitForSearch(String title) throws Exception {
        // All three conditions are needed: the screen is back, the label shows the title at its
        // end, and the progress dialog is gone.
        waitFor(() -> current() instanceof TherapistFragment && text(R.id.therapist_map_tvMethod).endsWith(title)
                && page().getChildFragmentManager().findFragmentByTag("ProgressDialogFragment") == null);
    }

    private List<String> selectorTitles() {
        ListAdapter adapter = ((ListView) view(R.id.frag_method_listView)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((EMMethod) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** The message of the info dialog on screen, which the user then closes. */
    private String dialogMessage() {
        DialogFragment dialog = (DialogFragment) page().getChildFragmentManager().findFragmentByTag("InfoDialogFragment");
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        String message = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        // Dismissing the dialog lets a later lookup under the same tag find the next dialog, not
        // this one.
        dialog.dismiss();
        settle();
        return message;
    }

    /**
     * Types into the address box and returns the rows of its drop-down once the service's rows
     * arrived. Robolectric's windows are not marked visible, so the text view does not pop the
     * drop-down up itself: the test does that step.
     */
    private List<String> typeAddress(String... typed) throws Exception {
        AutoCompleteTextView address = (AutoCompleteTextView) view(R.id.place_etAddress);
        address.requestFocus();
        for (String text : typed) {
            // The texts are set one after another without waiting, so only the last text should
            // produce rows.
            address.setText(text);
        }
        // The wait is on the adapter, which fills when the answer arrives, not on the drop-down,
        // which stays closed until showDropDown.
        waitFor(() -> address.getAdapter().getCount() > 0);
        address.showDropDown();
        settle();
        List<String> rows = new ArrayList<>();
        // Only the rows laid out as children of the list view are read, which is enough for the
        // few rows these tests expect.
        for (int i = 0; i < dropDown().getChildCount(); i++) {
            rows.add(((TextView) dropDown().getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private ListView dropDown() {
        // The popup is read from the text view's private mPopup field by reflection, because
        // AutoCompleteTextView exposes no getter for its list.
        return ((ListPopupWindow) ReflectionHelpers.getField(view(R.id.place_etAddress), "mPopup")).getListView();
    }

    private void assertCamera(double lat, double lng) {
        CameraPosition camera = map().getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-6);
        assertEquals(lng, camera.target.longitude, 1e-6);
        // A chosen place always moves the camera to zoom 16, compared exactly.
        assertEquals(16f, camera.zoom, 0f);
    }

    @Test
    public void chosenMethodShowsItsTherapistsAndMoreOpensTheDetail() throws Exception {
        openTherapistTab(true);
        click(R.id.therapist_map_tvMethod);
        assertTrue(current() instanceof MethodSelectorFragment);
        ((EditText) view(R.id.method_etSearch)).setText("punk");
        waitFor(() -> ((ViewGroup) view(R.id.frag_method_lvSearch)).getChildCount() == 1);
        clickText(view(R.id.frag_method_lvSearch), "Akupunktur");
        waitForSearch("Akupunktur");

        // Tapping the marker at this coordinate opens its info window.
        tap(47.3717, 8.5390);
        assertTrue(shown(R.id.infoWindow_layoutContainer));
        assertEquals("Anna Muster", text(R.id.infoWindow_tvName));
        click(R.id.infoWindow_tvMore);
        assertTrue(current() instanceof TherapistDetailFragment);
        // The detail screen's visible texts are exactly the name, the street and the postal code
        // with the city, in that order.
        assertEquals(Arrays.asList("Anna Muster", "Bahnhofstrasse 10", "8001 Zürich"), visibleTexts(current().getView()));
    }

    @Test
    public void therapistsAtOneCoordinateSharePagedMarkerKeptAcrossDetail() throws Exception {
        openTherapistTab(true);
        chooseMethod("Akupunktur");

        // A single therapist at a coordinate gets no paging arrows.
        tap(46.9480, 7.4474);
        assertEquals("Eva Graf", text(R.id.infoWindow_tvName));
        assertFalse(shown(R.id.infoWindow_btnNavLeft));
        assertFalse(shown(R.id.infoWindow_btnNavRight));

        // Three therapists share this coordinate. On the first, only the right arrow shows; two
        // clicks reach the third, where only the left arrow shows; one click left returns to the
        // second.
        tap(47.3717, 8.5390);
        assertEquals("Anna Muster", text(R.id.infoWindow_tvName));
        assertFalse(shown(R.id.infoWindow_btnNavLeft));
        assertTrue(shown(R.id.infoWindow_btnNavRight));
        click(R.id.infoWindow_btnNavRight);
        click(R.id.infoWindow_btnNavRight);
        assertEquals("Carla Frei", text(R.id.infoWindow_tvName));
        assertTrue(shown(R.id.infoWindow_btnNavLeft));
        assertFalse(shown(R.id.infoWindow_btnNavRight));
        click(R.id.infoWindow_btnNavLeft);
        assertEquals("Beat Keller", text(R.id.infoWindow_tvName));
        assertTrue(shown(R.id.infoWindow_btnNavRight));

        // The detail screen opens for the therapist currently paged to, and after going back the
        // info window still shows that therapist with the left arrow.
        click(R.id.infoWindow_tvMore);
        assertEquals("Beat Keller", ((TextView) view(R.id.therapist_detail_tvName)).getText().toString());
        activity.onBackPressed();
        waitFor(() -> current() instanceof TherapistFragment && shown(R.id.infoWindow_layoutContainer));
        assertEquals("Beat Keller", text(R.id.infoWindow_tvName));
        assertTrue(shown(R.id.infoWindow_btnNavLeft));
    }

    @Test
    public void selectorListsOnlyMethodsWithStatisticAndSearchAnswersShowDialogs() throws Exception {
        openTherapistTab(true);
        click(R.id.therapist_map_tvMethod);
        // Only methods with a statistic row are listed; the two titles checked below have none.
        List<String> titles = selectorTitles();
        assertTrue(titles.containsAll(Arrays.asList("Akupunktur", "Osteopathie", "Masseur/in")));
        assertFalse(titles.contains("Feldenkrais-Methode"));
        assertFalse(titles.contains("Drogist/in"));
        activity.onBackPressed();
        settle();

        // A bare statistic row with id 107 is enough to list that method, while the therapist data
        // has none for it, so the no-method message appears.
        EMStatistic statistic = new EMStatistic();
        statistic.setId("107");
        statistic.save();
        chooseMethod("Feldenkrais-Methode");
        assertEquals(context().getString(R.string.message_therapist_no_method), dialogMessage());

        // With the therapist data file deleted, the download for the next method fails and the
        // failure message is shown.
        assertTrue(new File(dataDir, "therapists.json").delete());
        chooseMethod("Shiatsu");
        assertEquals(context().getString(R.string.download_method_failed), dialogMessage());
    }

    @Test
    public void placeSelectorMovesCameraToFixedPlaceAndToChosenAddress() throws Exception {
        openTherapistTab(true);
        click(R.id.therapist_map_tvStandort);
        assertTrue(current() instanceof PlaceSelectorFragment);
        // The fixed choices are the own location plus two cities.
        assertTrue(visibleTexts(view(R.id.place_list)).containsAll(Arrays.asList("Mein Standort", "Zürich", "Bern")));
        clickText(view(R.id.place_list), "Bern");
        waitFor(() -> current() instanceof TherapistFragment && text(R.id.therapist_map_tvStandort).equals("Standort: Bern"));
        // Choosing a fixed city sets the label to "Standort: " plus the city and centres the
        // camera on that city's coordinate.
        assertCamera(46.9480, 7.4474);

        click(R.id.therapist_map_tvStandort);
        // One address row plus the footer row, which is always appended last.
        assertEquals(Arrays.asList("Städtle, Vaduz, Liechtenstein", context().getString(R.string.place_autocomplete_footer)), typeAddress("Vaduz"));
        // Choosing the address row updates the label and moves the camera to that place's
        // coordinate.
        dropDown().performItemClick(dropDown().getChildAt(0), 0, 0);
        waitFor(() -> current() instanceof TherapistFragment && text(R.id.therapist_map_tvStandort).endsWith("Vaduz, Liechtenstein"));
        assertCamera(47.1399, 9.5215);
    }

    @Test
    public void addressRowsMergeSwissBeforeLiechtensteinAndFooterSelectsNothing() throws Exception {
        // The service lists Liechtenstein first: only the per-country merge puts Switzerland first.
        File places = new File(dataDir, "places.json");
        List<String> lines = Files.readAllLines(places.toPath());
        List<String> li = new ArrayList<>();
        for (String line : lines) {
            if (line.contains("\"li\"")) {
                // Each moved line is given a trailing comma, because it now comes before other
                // entries.
                li.add(line.replaceAll("},?$", "},"));
            }
        }
        lines.removeIf(line -> line.contains("\"li\""));
        // The moved lines are put right after the file's first line, ahead of the Swiss entries.
        lines.addAll(1, li);
        Files.write(places.toPath(), lines);

        openTherapistTab(true);
        click(R.id.therapist_map_tvStandort);
        String footer = context().getString(R.string.place_autocomplete_footer);
        // typed quickly: one search, with the last text
        assertEquals(Arrays.asList("Bahnhofstrasse, Zürich, Schweiz", "Bahnhofplatz, Bern, Schweiz",
                "Bahnhofstrasse, Schaan, Liechtenstein", footer), typeAddress("Bern", "Bahnhof"));
        // The footer is row 3. Clicking it stays on the selector and starts no progress dialog.
        dropDown().performItemClick(dropDown().getChildAt(3), 3, 3);
        settle();
        assertTrue(current() instanceof PlaceSelectorFragment);
        assertNull(page().getChildFragmentManager().findFragmentByTag("ProgressDialogFragment"));
    }

    @Test
    public void answersToAnEarlierAddressTextDoNotReplaceTheNewerRows() throws Exception {
        // Between app and stub server: holds back the answers for "Bern" until released.
        String places = System.getProperty("emindex.places");
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger(), answered = new AtomicInteger();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.createContext("/", ex -> {
            // Requests whose raw query contains input=Bern are held; all other requests pass
            // straight through.
            boolean slow = ex.getRequestURI().getRawQuery().contains("input=Bern");
            if (slow) {
                held.incrementAndGet();
                try { release.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            byte[] body;
            // The request path and query are forwarded unchanged to the address saved in places,
            // and the body is returned as received.
            try (InputStream in = new URL(places + ex.getRequestURI()).openStream()) { body = in.readAllBytes(); }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The counter goes up only after a held answer has been sent, so the test can wait
            // until the late answers have reached the app.
            if (slow) answered.incrementAndGet();
        });
        proxy.start();
        // Port 0 lets the system pick a free port, which is read back here and put into the
        // address the app uses.
        System.setProperty("emindex.places", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            openTherapistTab(true);
            click(R.id.therapist_map_tvStandort);
            AutoCompleteTextView address = (AutoCompleteTextView) view(R.id.place_etAddress);
            address.setText("Bern");
            // Both requests for "Bern" are held before the text changes.
            waitFor(() -> held.get() == 2);
            address.setText("Vaduz");
            // The "Vaduz" answers come back first, giving two rows: one place and the footer.
            waitFor(() -> address.getAdapter().getCount() == 2);
            release.countDown();
            waitFor(() -> answered.get() == 2);
            settle();
            // After the late "Bern" answers have arrived, the adapter still holds the two "Vaduz"
            // rows.
            assertEquals(2, address.getAdapter().getCount());
            assertEquals("Städtle, Vaduz, Liechtenstein", ((GooglePlaceAutoComplete) address.getAdapter().getItem(0)).getName());
        } finally {
            // The address is restored and the latch released in finally, so held handler threads
            // do not block forever if the test fails, and then the proxy stops.
            System.setProperty("emindex.places", places);
            release.countDown();
            proxy.stop(0);
        }
    }

    @Test
    public void ownLocationWithoutFixMovesThereWhenAFixArrives() throws Exception {
        openTherapistTab(true);
        click(R.id.therapist_map_tvStandort);
        // Choosing the own location before any fix exists leaves the camera unmoved until a fix
        // arrives.
        clickText(view(R.id.place_list), "Mein Standort");
        waitFor(() -> current() instanceof TherapistFragment);
        settle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.0037);
        fix.setLongitude(8.9511);
        fix.setAccuracy(10);
        // The fix is stamped with the current time and given an accuracy of 10 metres before the
        // location manager shadow delivers it.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
        assertEquals(46.0037, map().getCameraPosition().target.latitude, 1e-6);
        assertEquals(8.9511, map().getCameraPosition().target.longitude, 1e-6);
        // The own location uses zoom 13, while a chosen place uses 16.
        assertEquals(13f, map().getCameraPosition().zoom, 0f);
    }

    @Test
    public void firstTapAsksForLocationAndOwnLocationWithoutServiceWarns() throws Exception {
        openTherapistTab(false);
        // Without permission, the first tap stays on the map and asks for both location
        // permissions.
        click(R.id.therapist_map_tvStandort);
        assertTrue(current() instanceof TherapistFragment);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)));

        // Only fine location is granted, and both providers are disabled, so choosing the own
        // location must warn that location services are off.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(R.id.therapist_map_tvStandort);
        clickText(view(R.id.place_list), "Mein Standort");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(context().getString(R.string.alert_enable_location_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
