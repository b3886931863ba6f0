/*
 * Tests the first data download and later update checks against the stub server. Each test first
 * edits the JSON files the server serves, then triggers a download by launching or by pausing and
 * resuming the activity, and then waits on the main looper until the screen or the update manager
 * reaches the expected state. The assertions read the DBFlow tables through small helpers that
 * turn rows into strings, so a failure prints the stored data directly.
 */
package com.mirera.emindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mirera.emindex.configs.Option;
import com.mirera.emindex.database.models.EMInsurer;
import com.mirera.emindex.database.models.EMMethod;
import com.mirera.emindex.database.models.EMMethodInsurer;
import com.mirera.emindex.database.models.EMMethodText;
import com.mirera.emindex.database.models.EMStatistic;
import com.mirera.emindex.database.models.EMVersion;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataDownloadTest extends AppHarness {

    @Test
    public void firstDownloadShowsProgressFillsDatabaseAndRestartsWithLists() throws Exception {
        MainActivity first = launch();

        assertEquals(1, progressDialogs().size());
        Dialog progress = progressDialogs().get(0);
        TextView message = progress.findViewById(R.id.dlg_progress_tvTitle);
        assertEquals(first.getString(R.string.loading_download_method), message.getText().toString());
        assertFalse(progress.isShowing());
        assertTrue(visibleTexts(activity().getWindow().getDecorView()).contains("Akupunktur"));

        assertEquals(7, count(EMMethod.class, Condition.column("type").eq(0)));
        assertEquals(4, count(EMMethod.class, Condition.column("type").eq(1)));
        assertEquals(6, count(EMInsurer.class));
        assertEquals(8, count(EMStatistic.class));
        assertEquals(26, count(EMMethodInsurer.class));
        assertEquals("[1, 2, 3, 5]", insurersOf("101"));
        // version() joins the stored number and its language, so the stub version 3 in German
        // reads "3.0 de".
        assertEquals("3.0 de", version("method"));
        assertEquals("2.0 de", version("insurer"));
    }

    @Test
    public void textsArePairedAndGroupedAndUntitledEntriesSkipped() throws Exception {
        JsonObject data = read("methods.json").getAsJsonObject();
        // deepCopy lets the copy get a new id and an empty title while the first method in the
        // file stays as it was.
        JsonObject untitled = data.getAsJsonArray("methoden").get(0).getAsJsonObject().deepCopy();
        untitled.addProperty("id", "199");
        untitled.addProperty("titel", "");
        data.getAsJsonArray("methoden").add(untitled);
        JsonObject noTitle = data.getAsJsonArray("berufe").get(0).getAsJsonObject().deepCopy();
        noTitle.addProperty("id", "299");
        // Removing the key, rather than emptying it, covers a null title next to the empty one
        // above.
        noTitle.remove("titel");
        data.getAsJsonArray("berufe").add(noTitle);
        write("methods.json", data.toString());
        JsonArray insurers = read("insurers.json").getAsJsonArray();
        // An insurer with an empty title, to check that insurers are skipped on the same rule as
        // methods.
        JsonObject blank = new JsonObject();
        blank.addProperty("id", "9");
        blank.addProperty("titel", "");
        insurers.add(blank);
        write("insurers.json", insurers.toString());

        launch();

        // Each chapter entry and the text entry after it become one type 0 row; for profession
        // 202, each text, button and url triple becomes one type 1 row.
        assertEquals("[Beschreibung|Feine Nadeln werden an bestimmten Punkten gesetzt., "
                + "Anwendung|Bei Schmerzen und Schlafstörungen., Dauer|Eine Sitzung dauert etwa 45 Minuten.]",
                texts("101", 0));
        assertEquals("[Löst Verspannungen mit Massagen.|Ausbildung|http://www.example.ch/masseur, "
                + "Arbeitet in Praxis oder Spital.|Stellen|https://example.org/masseur/stellen]",
                texts("202", 1));
        // The untitled entries leave no trace in any table: no method row, no texts and no insurer
        // links.
        for (String id : new String[]{"199", "299"}) {
            assertEquals(0, count(EMMethod.class, Condition.column("id").eq(id)));
            assertEquals(0, count(EMMethodText.class, Condition.column("methodId").eq(id)));
            assertEquals("[]", insurersOf(id));
        }
        assertEquals(0, count(EMInsurer.class, Condition.column("id").eq("9")));
        assertEquals(6, count(EMInsurer.class));
    }

    @Test
    public void failedDownloadWritesNothingAndShowsToast() throws Exception {
        // A single brace is not valid JSON, so parsing the methods fails partway through the
        // download.
        write("methods.json", "{");
        // The test starts the activity directly instead of calling launch, because launch waits
        // for isDataAvailable, which never becomes true here.
        start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity().getString(R.string.download_data_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(progressDialogs().get(0).isShowing());
        // The activity does not finish, so the restart that follows a successful first download
        // does not happen.
        assertFalse(activity().isFinishing());
        assertFalse(activity().getUpdateManager().isDataAvailable());
        // Not even the version rows are stored, so the next start treats the data as missing.
        assertEquals(0, count(EMVersion.class));
        assertEquals(0, count(EMMethod.class));
        assertEquals(0, count(EMInsurer.class));
        assertEquals(0, count(EMStatistic.class));
    }

    @Test
    public void newerServerVersionIsLoadedOnResumeInBackground() throws Exception {
        launch();
        int dialogs = progressDialogs().size();
        // The method version goes from the stored 3 to 4, and the changed title shows when the new
        // data has arrived.
        write("versions.json", "{\"methoden\": 4, \"versicherer\": 2}");
        write("methods.json", read("methods.json").toString().replace("\"Akupunktur\"", "\"Akupunktur neu\""));

        // Pausing and resuming runs the same version check that onResume starts in the running
        // app.
        controller.pause();
        controller.resume();
        waitFor(() -> visibleTexts(activity().getWindow().getDecorView()).contains("Akupunktur neu"));

        // No new progress dialog is shown, which shows the update ran in the background without
        // blocking the screen.
        assertEquals(dialogs, progressDialogs().size());
        assertEquals("4.0 de", version("method"));
        assertFalse(activity().isFinishing());
    }

    @Test
    public void wifiOnlyOptionSkipsCheckWithoutWifi() throws Exception {
        MainActivity main = launch();
        main.getApp().getOption().setDownloadViaWifi(true);
        main.getApp().getOption().save(main);
        write("versions.json", "{\"methoden\": 4, \"versicherer\": 2}");
        write("methods.json", read("methods.json").toString().replace("\"Akupunktur\"", "\"Akupunktur neu\""));

        // A connected mobile network is not Wi-Fi, so with the option on the check must not start.
        network(ConnectivityManager.TYPE_MOBILE);
        controller.pause();
        controller.resume();
        // Without draining the queued background tasks, the assertions below could pass only
        // because the check had not run yet.
        drainBackgroundTasks();
        assertFalse(main.getUpdateManager().isDownloading());
        assertEquals("3.0 de", version("method"));
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("Akupunktur"));

        // Once the active network is Wi-Fi, the next resume picks up version 4.
        network(ConnectivityManager.TYPE_WIFI);
        controller.pause();
        controller.resume();
        waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("Akupunktur neu"));
        assertEquals("4.0 de", version("method"));
    }

    @Test
    public void otherLanguageCountsAsMissingAndIsDownloadedAgain() throws Exception {
        MainActivity main = launch();
        main.getApp().getOption().setLanguage(Option.LANGUAGE_FR);
        main.getApp().getOption().save(main);
        // Switching the update manager to French makes the stored German rows count as missing.
        main.getUpdateManager().setLanguage(Option.LANGUAGE_FR);
        assertFalse(main.getUpdateManager().isDataAvailable());

        controller.pause();
        controller.resume();
        // activity() != main holds only after restartIfFinished has replaced the controller, which
        // confirms the app restarted itself after the new download.
        waitFor(() -> activity() != main && activity().getUpdateManager().isDataAvailable()
                && visibleTexts(activity().getWindow().getDecorView()).contains("Acupuncture"));

        assertEquals("3.0 fr", version("method"));
        assertEquals("2.0 fr", version("insurer"));
        // Insurer 1 now carries its French title, and no German method title remains, so the
        // French download replaced the German rows.
        assertEquals("Caisse-maladie Alpenrose", new Select().from(EMInsurer.class)
                .where(Condition.column("id").eq("1")).querySingle().getTitle());
        assertNull(new Select().from(EMMethod.class).where(Condition.column("title").eq("Akupunktur")).querySingle());
    }

    // ---- helpers ----

    /** The dialogs shown so far that carry the progress dialog's layout. */
    private static List<Dialog> progressDialogs() {
        // ShadowDialog lists every dialog shown so far, including closed ones; the progress
        // dialogs are the ones that contain its title view.
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.dlg_progress_tvTitle) != null) {
                found.add(d);
            }
        }
        return found;
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network the app reads from ConnectivityManager with a connected one
        // of the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** AsyncTask.execute runs tasks one after another: once a later task is done, earlier ones are too. */
    private void drainBackgroundTasks() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // An empty task queued after the ones the app started; its onPostExecute runs on the main
        // looper, which waitFor keeps idling.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done.set(true);
            }
        }.execute();
        waitFor(done::get);
    }

    private static <T> int count(Class<T> table, Condition... where) {
        // With no conditions the query has no where clause, so count(table) counts the whole
        // table.
        return (where.length == 0 ? new Select().from(table) : new Select().from(table).where(where)).queryList().size();
    }

    private static String version(String name) {
        EMVersion v = new Select().from(EMVersion.class).where(Condition.column("name").eq(name)).querySingle();
        // Returns null when the table has no row with that name, for example after a failed
        // download.
        return v == null ? null : v.getVersion() + " " + v.getLanguage();
    }

    private static String insurersOf(String methodId) {
        List<String> ids = new ArrayList<>();
        // Sorting by insurerId makes the string independent of the order in which the links were
        // stored.
        for (EMMethodInsurer link : new Select().from(EMMethodInsurer.class)
                .where(Condition.column("methodId").eq(methodId)).orderBy(OrderBy.columns("insurerId").ascending()).queryList()) {
            ids.add(link.getInsurerId());
        }
        return ids.toString();
    }

    private static String texts(String methodId, int type) {
        List<String> rows = new ArrayList<>();
        // Rows are ordered by id, so the expected string follows the order of the ids.
        for (EMMethodText t : new Select().from(EMMethodText.class).where(Condition.column("methodId").eq(methodId))
                .orderBy(OrderBy.columns("id").ascending()).queryList()) {
            // Every text of the method must carry the expected type; a single mixed row fails
            // here.
            assertEquals(type, t.getType());
            // Method rows show chapter|text and profession rows text|button|url, the same layouts
            // the test expects above.
            rows.add(type == 0 ? t.getChapter() + "|" + t.getText() : t.getText() + "|" + t.getButton() + "|" + t.getUrl());
        }
        return rows.toString();
    }

    private static com.google.gson.JsonElement read(String name) throws Exception {
        // Reads the test's own copy in dataDir, so it sees any edits made earlier in the same
        // test.
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static void write(String name, String content) throws Exception {
        // Overwrites the file that the stub server serves from dataDir, so the next request
        // returns the new content.
        Files.write(new File(dataDir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
