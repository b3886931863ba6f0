package com.mirera.emindex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirera.emindex.fragments.ContainerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Starts the stub server (on a fresh copy of stubs/data for every test, so a test may edit it),
 * points the app at it, and launches the app the way the launcher does: the activity that the
 * manifest's launcher entry names, restarted when the app restarts itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static File dataDir;
    private static HttpServer server;

    protected ActivityController<? extends Activity> controller;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        dataDir = Files.createTempDirectory("stubdata").toFile();
        server = StubServer.start(0, dataDir);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("emindex.service", base);
        System.setProperty("emindex.places", base + "/places");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void copyData() throws IOException {
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(dataDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void closeActivities() {
        settle();
        for (ActivityController<? extends Activity> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        settle();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app from its launcher entry and waits until the first download is done. */
    protected MainActivity launch() throws Exception {
        enableActivitiesForDevice();
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        start(intent);
        waitFor(() -> ((MainActivity) controller.get()).getUpdateManager() != null
                && !((MainActivity) controller.get()).getUpdateManager().isDownloading()
                && ((MainActivity) controller.get()).getUpdateManager().isDataAvailable());
        return activity();
    }

    /**
     * The installer's part: an activity's android:enabled="@bool/..." is read with the device's
     * configuration (Robolectric reads it with the default one, so sw600dp would be missed).
     */
    private static void enableActivitiesForDevice() throws IOException {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("android:name=\"(\\.\\w+)\"\\s+android:enabled=\"@bool/(\\w+)\"").matcher(manifest);
        String pkg = context().getPackageName();
        while (m.find()) {
            boolean enabled = context().getResources().getBoolean(context().getResources().getIdentifier(m.group(2), "bool", pkg));
            context().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + m.group(1)),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    protected void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
    }

    protected MainActivity activity() {
        return (MainActivity) controller.get();
    }

    /** The page of one tab: its ContainerFragment, found by the pager's tag as the app finds it. */
    protected ContainerFragment page(int position) {
        return (ContainerFragment) activity().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewPager + ":" + position);
    }

    /**
     * Runs the main looper, real background work and delayed posts until the condition holds; an
     * activity that finished and started its own intent again is restarted on the way.
     */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            restartIfFinished();
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    private void restartIfFinished() throws Exception {
        if (controller != null && controller.get().isFinishing()) {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            ActivityController<? extends Activity> old = controller;
            if (next != null && next.getComponent() != null) {
                start(next);
            }
            old.pause().stop().destroy();
        }
    }

    /** Lets the screen settle: posted work, delayed posts and frames. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
