/*
 * Drives the phone screens through the running app: the method and profession lists on tab 0, the
 * insurer lists on tab 2, and their detail screens, each reached through the fragment on top of
 * that tab's ContainerFragment. Each tap, text entry or back press settles the main looper before
 * anything is checked. The index bar is tested the way a user meets it: its letters are read from
 * a recording canvas, and it is touched at coordinates computed with the same layout rule
 * IndexedListView uses. The test registers itself on the EventBus to record which method ids start
 * a therapist search. The last test builds the list adapters directly, without launching the app,
 * to check their letter headers, sections and filtering.
 */
package com.mirera.emindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mirera.emindex.adapters.InsurerAdapter;
import com.mirera.emindex.adapters.MethodAdapter;
import com.mirera.emindex.adapters.MethodSelectorAdapter;
import com.mirera.emindex.adapters.ProfessionAdapter;
import com.mirera.emindex.database.models.EMInsurer;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.eventbus.TherapistFindEvent;
import com.mirera.emindex.fragments.InsurerFragment;
import com.mirera.emindex.fragments.MethodDetailFragment;
import com.mirera.emindex.fragments.MethodInsurerFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import de.greenrobot.event.EventBus;

/** The method, profession and insurer lists, their detail screens and back, on the phone. */
public class ListScreensTest extends AppHarness {

    /**
     * Filled by onEvent; only tests that register with the EventBus before tapping collect ids
     * here.
     */
    private final List<String> searched = new ArrayList<>();

    /**
     * EventBus finds this subscriber method by its onEvent name and its event type.
     */
    public void onEvent(TherapistFindEvent event) {
        searched.add(event.methodId);
    }

    @After
    public void unregister() { EventBus.getDefault().unregister(this); }

    /**
     * The fragment on top of the tab's own back stack, so a detail screen replaces the list here.
     */
    private Fragment current(int tab) {
        return page(tab).getCurrentFragment();
    }

    private <T extends View> T view(int tab, int id) { return current(tab).getView().findViewById(id); }

    private List<String> texts(int tab) { return visibleTexts(current(tab).getView()); }

    private List<String> results(int tab) { return visibleTexts(view(tab, R.id.frag_method_lvSearch)); }

    private int noResult(int tab) { return view(tab, R.id.frag_method_tvNoResult).getVisibility(); }

    /**
     * Waits for the value to match; on timeout it repeats the check as assertEquals, so the
     * failure shows both the expected and the actual value instead of the generic timeout message.
     */
    private void expect(Object expected, Supplier<Object> actual) throws Exception {
        try { waitFor(() -> expected.equals(actual.get())); } catch (AssertionError e) { assertEquals(expected, actual.get()); }
    }

    private void click(View v) { v.performClick(); settle(); }

    private void back() { activity().onBackPressed(); settle(); }

    /** Scrolls the list to the row with the title and taps it. */
    private void tapRow(int tab, String title) {
        // The list creates views only for visible rows, so the target row may not exist yet as a
        // child.
        ListView list = view(tab, R.id.frag_method_listView);
        for (int p = 0; p < list.getCount(); p++) {
            // Moves the selection one position at a time and checks the visible children after
            // each step; if the title is never found the method returns without clicking.
            list.setSelection(p);
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleTexts(list.getChildAt(i)).contains(title)) {
                    // The adapter position is the first visible position plus the child's index.
                    list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                    settle();
                    return;
                }
            }
        }
    }

    /**
     * Setting the text fires the search field's text listeners just as typing does.
     */
    private void type(int tab, String text) { ((EditText) view(tab, R.id.method_etSearch)).setText(text); settle(); }

    private void tapResult(int tab, String title) {
        RecyclerView list = view(tab, R.id.frag_method_lvSearch);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares whole titles, so a partial title matches nothing.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(title)) click(list.getChildAt(i));
        }
    }

    private void tapFooter(int tab, int id) {
        RecyclerView list = view(tab, R.id.method_detail_recyclerView);
        // The footer buttons sit in the last item, which has no view until the list scrolls there.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        click(list.findViewById(id));
    }

    /** Letters drawn in the 24dp index bar at the right edge. */
    private List<String> indexBar(ListView list) {
        // Robolectric's shadow canvas records every drawText call with its coordinates, so the
        // drawn letters can be read back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = shadowOf(canvas).getDrawnTextEvent(i);
            // Only text drawn inside the 24dp band at the right edge counts; row titles drawn
            // further left are ignored.
            if (e.x > list.getWidth() - 24 * density() && !e.text.isEmpty()) letters.add(e.text);
        }
        return letters;
    }

    /** Touches letter `section` of the centred index bar of `count` letters. */
    private void touchIndex(int tab, int section, int count) {
        ListView list = view(tab, R.id.frag_method_listView);
        // Follows refreshIndexBarSize: each letter gets min(20dp, height / count) and the bar is
        // centred. With a 600px list, density 1 and 6 letters, h = 20, the top is (600 - 120) / 2
        // = 240, and section 5 is touched at 240 + 20 * 5.5 = 350.
        float h = Math.min(20 * density(), list.getHeight() / (float) count);
        float y = (list.getHeight() - h * count) / 2 + h * (section + 0.5f);
        // The x of width - 4 lies inside the bar, so the DOWN is intercepted and the UP ends the
        // indexing.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 4, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, list.getWidth() - 4, y, 0));
        settle();
    }

    private static float density() { return context().getResources().getDisplayMetrics().density; }

    private TabLayout tabs() { return activity().findViewById(R.id.main_tabs); }

    private boolean arrowShown() {
        Toolbar toolbar = activity().findViewById(R.id.toolbar);
        // The navigation icon counts as the back arrow only when it was made from the arrow
        // drawable.
        return shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId() == R.drawable.ic_arrow_back_white_48pt;
    }

    @Test
    public void methodsTabIndexSearchSwitchAndOpen() throws Exception {
        launch();
        ListView list = view(0, R.id.frag_method_listView);
        // One letter for each first letter of the method titles.
        assertEquals(List.of("A", "F", "H", "K", "O", "S"), indexBar(list));
        assertTrue(texts(0).containsAll(List.of("A", "Akupunktur")));
        // Touching the last of six letters jumps to the S section, which scrolls Akupunktur out of
        // view.
        touchIndex(0, 5, 6);
        assertTrue(texts(0).containsAll(List.of("S", "Shiatsu")));
        assertFalse(texts(0).contains("Akupunktur"));

        type(0, "s");
        // "s" matches anywhere in a title and in either case, as with Osteopathie and Shiatsu; the
        // tabs are hidden while results show.
        expect(List.of("Feldenkrais-Methode", "Kinesiologie", "Osteopathie", "Shiatsu"), () -> results(0));
        assertEquals(View.GONE, tabs().getVisibility());
        type(0, "xyz");
        expect(View.VISIBLE, () -> noResult(0));
        // Clearing the field hides both the result list and the no-result label and shows the tabs
        // again.
        type(0, "");
        assertEquals(View.VISIBLE, tabs().getVisibility());
        assertEquals(View.GONE, view(0, R.id.frag_method_lvSearch).getVisibility());
        assertEquals(View.GONE, noResult(0));

        // The profession button loads professions into the same list view, so the index bar
        // letters change with it.
        click(view(0, R.id.method_rdTabProfession));
        assertEquals(List.of("D", "M", "N", "Y"), indexBar(list));
        tapRow(0, "Masseur/in");
        assertTrue(texts(0).contains("Details zu Masseur/in"));

        back();
        click(view(0, R.id.method_rdTabMethod));
        type(0, "ku");
        expect(List.of("Akupunktur"), () -> results(0));
        // A tap on a search result opens the same detail screen as a tap on a row, and the tabs
        // are visible again.
        tapResult(0, "Akupunktur");
        assertTrue(texts(0).contains("Details zu Akupunktur"));
        assertEquals(View.VISIBLE, tabs().getVisibility());
    }

    @Test
    public void noResultLabelFollowsSelectedList() throws Exception {
        launch();
        // "ku" matches a method but no profession, so only switching the list changes the label,
        // without retyping.
        type(0, "ku");
        expect(List.of("Akupunktur"), () -> results(0));
        assertEquals(View.GONE, noResult(0));
        click(view(0, R.id.method_rdTabProfession));
        expect(View.VISIBLE, () -> noResult(0));
        click(view(0, R.id.method_rdTabMethod));
        expect(View.GONE, () -> noResult(0));
    }

    @Test
    public void methodDetailTextsTherapistAndInsurers() throws Exception {
        launch();
        EventBus.getDefault().register(this);
        // Feldenkrais-Methode has no statistic row, so the therapist button only shows a toast and
        // tab 0 stays selected.
        tapRow(0, "Feldenkrais-Methode");
        tapFooter(0, R.id.button2);
        assertEquals(activity().getString(R.string.message_method_no_statistic), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabs().getSelectedTabPosition());
        back();

        tapRow(0, "Akupunktur");
        // The detail starts with its heading, the title and then each chapter followed by its
        // text; the text shows with a leading line break.
        assertEquals(List.of("Details zu Akupunktur", "Akupunktur", "Beschreibung",
                "\nFeine Nadeln werden an bestimmten Punkten gesetzt.", "Anwendung"), texts(0).subList(0, 5));
        tapFooter(0, R.id.button3);
        assertTrue(current(0) instanceof MethodInsurerFragment);
        back();
        // Method 101 has statistics, so this button switches to tab 1 and posts its id.
        tapFooter(0, R.id.button2);
        assertEquals(1, tabs().getSelectedTabPosition());
        expect(List.of("101"), () -> searched);
    }

    @Test
    public void professionDetailLinkTherapistAndInsurers() throws Exception {
        launch();
        EventBus.getDefault().register(this);
        click(view(0, R.id.method_rdTabProfession));
        tapRow(0, "Naturheilpraktiker/in");
        assertTrue(texts(0).containsAll(List.of("Details zu Naturheilpraktiker/in", "Behandelt mit natürlichen Heilmitteln.")));
        // In the profession detail, button2 opens the entry's url as an activity intent, button3
        // the insurers and button1 the therapist search.
        tapFooter(0, R.id.button2);
        assertTrue(texts(0).contains("Zum Berufsverband"));
        assertEquals("http://www.example.org/naturheilpraktiker", shadowOf(activity()).getNextStartedActivity().getDataString());
        tapFooter(0, R.id.button3);
        assertTrue(texts(0).containsAll(List.of("Naturheilpraktiker/in", "Alpenrose Krankenkasse")));
        back();
        tapFooter(0, R.id.button1);
        assertEquals(1, tabs().getSelectedTabPosition());
        expect(List.of("201"), () -> searched);
    }

    @Test
    public void methodInsurersHeaderAndInsurerDetail() throws Exception {
        launch();
        tapRow(0, "Akupunktur");
        tapFooter(0, R.id.button3);
        assertTrue(texts(0).containsAll(List.of("Akupunktur", "A", "Alpenrose Krankenkasse")));
        ListView list = view(0, R.id.frag_method_listView);
        // The header's full-text view is fetched before the taps so the same view is checked after
        // each toggle.
        View full = list.getChildAt(0).findViewById(R.id.item_insurer_header_tvText);
        // Each tap on header row 0 toggles the full text between VISIBLE and INVISIBLE.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertEquals(View.VISIBLE, full.getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertEquals(View.INVISIBLE, full.getVisibility());
        // A tap on an insurer row opens that insurer's detail, which lists its methods under
        // letter headers.
        tapRow(0, "Rheintal Versicherung");
        assertTrue(texts(0).containsAll(List.of("Rheintal Versicherung", "A", "Akupunktur")));
    }

    @Test
    public void insurersTabListDetailTabsAndSearch() throws Exception {
        launch();
        tabs().getTabAt(2).select();
        settle();
        assertTrue(texts(2).containsAll(List.of("A", "Alpenrose Krankenkasse")));
        // The insurer list uses the same index bar; its last letter jumps to Seeland
        // Krankenversicherung.
        touchIndex(2, 5, 6);
        assertTrue(texts(2).contains("Seeland Krankenversicherung"));
        tapRow(2, "Lindenhof Kasse");
        assertTrue(texts(2).containsAll(List.of("Lindenhof Kasse", "A", "Aromatherapie", "F")));
        click(view(2, R.id.method_rdTabProfession));
        assertTrue(texts(2).containsAll(List.of("M", "Masseur/in")));
        // The profession tab of an insurer lists only the professions it covers.
        assertFalse(texts(2).contains("Drogist/in"));
        type(2, "m");
        expect(List.of("Masseur/in"), () -> results(2));
        assertEquals(View.GONE, tabs().getVisibility());
        tapResult(2, "Masseur/in");
        assertTrue(texts(2).contains("Details zu Masseur/in"));
        back();
        type(2, "");
        click(view(2, R.id.method_rdTabMethod));
        tapRow(2, "Shiatsu");
        assertTrue(texts(2).contains("Details zu Shiatsu"));
    }

    @Test
    public void insurerCoveringOnlyProfessionsKeepsTheirTab() throws Exception {
        File methods = new File(dataDir, "methods.json");
        // The two replacements drop insurer 6 from two insurer lists in methods.json; the test
        // expects the insurer opened below to cover only professions afterwards.
        Files.write(methods.toPath(), new String(Files.readAllBytes(methods.toPath()), "UTF-8")
                .replace("[\"2\", \"3\", \"6\"]", "[\"2\", \"3\"]")
                .replace("[\"2\", \"3\", \"4\", \"6\"]", "[\"2\", \"3\", \"4\"]").getBytes("UTF-8"));
        launch();
        tabs().getTabAt(2).select();
        settle();
        tapRow(2, "Seeland Krankenversicherung");
        // The method/profession tab row stays visible, so the professions can still be reached.
        assertEquals(View.VISIBLE, view(2, R.id.method_layoutTabs).getVisibility());
        click(view(2, R.id.method_rdTabProfession));
        assertTrue(texts(2).containsAll(List.of("D", "Drogist/in", "Y")));
    }

    @Test
    public void eachTabKeepsItsBackStack() throws Exception {
        launch();
        // The arrow is shown only while the selected tab has a screen above its root.
        assertFalse(arrowShown());
        tapRow(0, "Akupunktur");
        tapFooter(0, R.id.button3);
        assertTrue(arrowShown());
        tabs().getTabAt(2).select();
        settle();
        // Switching tabs shows the new tab's stack, whose root has no arrow, while tab 0 keeps its
        // two screens.
        assertFalse(arrowShown());
        tapRow(2, "Enzian Gesundheit");
        assertTrue(arrowShown());
        back();
        assertTrue(current(2) instanceof InsurerFragment);
        assertFalse(arrowShown());

        tabs().getTabAt(0).select();
        settle();
        assertTrue(current(0) instanceof MethodInsurerFragment);
        assertTrue(arrowShown());
        Toolbar toolbar = activity().findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it pops one screen,
        // like back.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        }
        assertTrue(current(0) instanceof MethodDetailFragment);
        assertTrue(arrowShown());
        back();
        assertTrue(texts(0).contains("Akupunktur"));
        assertFalse(arrowShown());
        // Back on a tab's root finishes the activity.
        activity().onBackPressed();
        assertTrue(activity().isFinishing());
    }

    /** Row p shows item p - from. */
    private static List<String> titles(ListAdapter adapter, int from) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i < adapter.getCount(); i++) {
            // With from = 1, row 1 shows item 0, which skips the insurer list's header row.
            Object item = adapter.getItem(i - from);
            titles.add(item instanceof EMMethod ? ((EMMethod) item).getTitle() : ((EMInsurer) item).getTitle());
        }
        return titles;
    }

    @Test
    public void listAdaptersHeadersFilterAndSections() throws Exception {
        // Four names over three letters; each adapter gets its own objects with the same titles
        // and ids.
        List<EMMethod> methods = new ArrayList<>(), professions = new ArrayList<>(), selectable = new ArrayList<>();
        List<EMInsurer> insurers = new ArrayList<>();
        for (String name : List.of("Anis", "Apfel", "Birke", "Calendula")) {
            EMMethod m = new EMMethod(), p = new EMMethod(), s = new EMMethod();
            EMInsurer i = new EMInsurer();
            m.setTitle(name); p.setTitle(name); s.setTitle(name); i.setTitle(name);
            m.setId(name); p.setId(name); s.setId(name); i.setId(name);
            methods.add(m); professions.add(p); selectable.add(s); insurers.add(i);
        }
        MethodAdapter methodAdapter = new MethodAdapter(context(), methods);
        ProfessionAdapter professionAdapter = new ProfessionAdapter(context(), professions);
        MethodSelectorAdapter selectorAdapter = new MethodSelectorAdapter(context(), selectable);
        InsurerAdapter insurerAdapter = new InsurerAdapter(context(), insurers);
        // a refresh of an indexed list keeps one header a letter
        for (ArrayAdapter<?> a : List.of(methodAdapter, professionAdapter, selectorAdapter, insurerAdapter)) {
            a.notifyDataSetChanged();
        }
        // Each letter header is an item titled with the letter, placed before the titles that
        // start with it.
        List<String> indexed = List.of("A", "Anis", "Apfel", "B", "Birke", "C", "Calendula");
        for (ListAdapter a : new ListAdapter[] {methodAdapter, professionAdapter, selectorAdapter}) {
            assertEquals(indexed, titles(a, 0));
            assertEquals(List.of("A", "B", "C"), List.of(((SectionIndexer) a).getSections()));
            // A is at 0, Anis at 1, Apfel at 2, so section 1 (B) starts at position 3.
            assertEquals(3, ((SectionIndexer) a).getPositionForSection(1));
        }
        // row 0: the insurer list's header
        assertEquals(2, insurerAdapter.getItemViewType(0));
        assertEquals(indexed, titles(insurerAdapter, 1));
        // The header row shifts every position by one: B at 4 and C at 6.
        assertEquals(4, insurerAdapter.getPositionForSection(1));
        assertEquals(6, insurerAdapter.getPositionForSection(2));

        // headers of letters without rows are dropped
        methodAdapter.getFilter().filter("u");
        // "ir" matches only Birke, so only the B header remains.
        professionAdapter.getFilter().filter("ir");
        // "n" matches Anis and Calendula, so the B header goes while A and C stay.
        insurerAdapter.getFilter().filter("n");
        // Filtering publishes its results later, so expect waits for them; "u" leaves only
        // Calendula under C.
        expect(List.of("C", "Calendula"), () -> titles(methodAdapter, 0));
        expect(List.of("B", "Birke"), () -> titles(professionAdapter, 0));
        expect(List.of("A", "Anis", "C", "Calendula"), () -> titles(insurerAdapter, 1));
    }
}
