// Part of the native game's stand-in (a host program, not rebuilt): starts GameActivity in
// Robolectric and plays the native game's part, one line at a time: a bridge's static method with
// its arguments, run on the GL thread as the engine calls it through JNI, or one of the few things
// a person, the device or another app does (press a button by its text, type, press back, let time
// pass, a push message, another app installed, answering or reading the app's data).
package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import gameserver.GameServices;
import kr.co.sysavan.SSGamePatcher;

import kr.co.sysavan.babysharkjump.base.GameActivity;
import kr.co.sysavan.sspush.SSPushService_GCM;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class Game {
    static final String[] PACKAGES = {
        "", "kr.co.sysavan.", "kr.co.sysavan.babysharkjump.base.", "kr.co.sysavan.anicommon.", "kr.co.sysavan.ssgamelib.unity."
    };

    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;
    /** Activities of the app that were started for the game and are still open, newest last. */
    final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();
    /** Every intent the app started, in order. */
    public final List<Intent> started = new ArrayList<Intent>();
    /** The last intent that another app was started with, and who started it. */
    Intent outside;
    Activity outsideCaller;
    /** The notifications printed. */
    final Set<Notification> notified = new HashSet<Notification>();
    /** The page that each WebView shows. */
    final Map<WebView, String> pages = new WeakHashMap<WebView, String>();

    /** The game's servers, started once, and the setting that points the app's URLs at them. */
    public static GameServices services;

    public Game() {
        this(System.getProperty("ssgame.link", ""));
    }

    /** Starts the game as the device does: from its launcher icon, or from a link (when not empty) that the game's manifest takes. */
    public Game(String link) {
        if (services == null) {
            try {
                services = new GameServices(new File(System.getProperty("ssgame.patch.dir", "examples/patch")));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        System.setProperty("ssgame.server", services.server.url());
        // The native game wants the files its patch list names that it lacks or has in another version.
        NativeCalls.answer("SSGamePatcher.onCheckToBeUpdatedFile", (Function<Object[], Object>) Game::filesToUpdate);
        // The device's clock shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Decoder.install();
        // The device has a back and a front camera.
        for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        // The device has the app installed, signed; the host signs it with its own debug key.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!link.isEmpty()) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0) == null) throw new IllegalArgumentException("no activity opens " + link);
        }
        // Alarms ring when they come due, as app time passes.
        ShadowAlarmManager.setAutoSchedule(true);
        controller = Robolectric.buildActivity(GameActivity.class, launch.setPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        activity = controller.get();
        settle();
    }

    static Object filesToUpdate(Object[] args) {
        try {
            JSONArray listed = new JSONArray(services.withAddress((String) args[0]));
            JSONArray wanted = new JSONArray();
            for (int i = 0; i < listed.length(); i++) {
                JSONObject file = listed.getJSONObject(i);
                String path = SSGamePatcher.getPatchFilePath(file.getString("url"));
                if (!file.optString("checksum").equalsIgnoreCase(SSGamePatcher.calcMD5(path))) wanted.put(file);
            }
            return wanted.toString();
        } catch (Exception e) {
            return "[]";
        }
    }

    /** What the last call returned, which a line names as ${result}. */
    Object last;

    /** Runs one line; returns what a call returned, or null. */
    public Object run(String line) throws Exception {
        line = services.withAddress(line.trim()).replace("${result}", String.valueOf(last));
        if (line.isEmpty() || line.startsWith("#")) return null;
        int space = line.indexOf(' ');
        String word = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        Object result = null;
        switch (word) {
            case "press": press(unquote(rest)); break;
            case "type": type(unquote(rest)); break;
            case "back": back(); break;
            case "link": result = link(unquote(rest)); break;
            case "result": {
                String[] words = rest.split(" ", 2);
                result(words[0].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, words.length > 1 ? unquote(words[1]) : null);
                break;
            }
            case "push": push(rest); break;
            case "install": {
                String[] words = rest.split(" ");
                install(words[0], words[1]);
                break;
            }
            case "query": result = query(unquote(rest)); break;
            case "open": result = open(unquote(rest)); break;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest))); break;
            case "sleep": Thread.sleep(Long.parseLong(rest)); break;
            case "answer": {
                int at = rest.indexOf(' ');
                NativeCalls.answer(rest.substring(0, at), Args.parse("(" + rest.substring(at + 1) + ")").get(0));
                break;
            }
            default: result = last = call(line);
        }
        settle();
        return result;
    }

    /** A bridge call such as SSGameMsgBox.showMsgBox("title", "text"), run on the GL thread. */
    Object call(String line) throws Exception {
        int open = line.indexOf('(');
        String target = line.substring(0, open).trim();
        List<Object> args = Args.parse(line.substring(open));
        int dot = target.lastIndexOf('.');
        Class<?> cls = findClass(target.substring(0, dot));
        // The native game calls the app's classes; a stand-in (stubs/) is not the game's to call.
        if (new File("stubs", cls.getName().replaceAll("\\$.*", "").replace('.', '/') + ".java").exists()) {
            throw new IllegalArgumentException(target + " is a stand-in's, not the app's");
        }
        String name = target.substring(dot + 1);
        for (final Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != args.size()) continue;
            final Object[] values = Args.convert(args, m.getParameterTypes());
            if (values == null) continue;
            m.setAccessible(true);
            final Object[] result = new Object[1];
            final Throwable[] error = new Throwable[1];
            final CountDownLatch done = new CountDownLatch(1);
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                public void run() {
                    try {
                        result[0] = m.invoke(null, values);
                    } catch (Throwable t) {
                        error[0] = t;
                    }
                    done.countDown();
                }
            });
            while (!done.await(5, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (error[0] != null) throw new RuntimeException(error[0].getCause() != null ? error[0].getCause() : error[0]);
            return result[0];
        }
        throw new IllegalArgumentException("no static method " + target + " for " + args.size() + " arguments");
    }

    static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Lets the main looper, the GL thread and the app's own threads run until all are quiet. */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Cocos2dxGLSurfaceView.waitForGLThread();
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | openStartedActivities() | display() | notifications();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Lets everything run until the condition holds, for at most 30 s. */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            settle();
        }
    }

    /** The display makes the surfaces of the surface views now shown, true when it made one, and tells each page shown. */
    boolean display() {
        boolean made = false;
        List<View> roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        for (ActivityController<? extends Activity> c : opened) roots.add(c.get().getWindow().getDecorView());
        while (!roots.isEmpty()) {
            View v = roots.remove(roots.size() - 1);
            if (v instanceof WebView) {
                String url = shadowOf((WebView) v).getLastLoadedUrl();
                if (url != null && !url.equals(pages.put((WebView) v, url))) System.out.println("host> page " + url);
            }
            if (v instanceof SurfaceView && Shadow.extract(v) instanceof Display) {
                made |= ((Display) Shadow.extract(v)).show((SurfaceView) v);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) roots.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return made;
    }

    /** Opens what the app started for itself, and hands results back to whoever started it. */
    boolean openStartedActivities() {
        boolean changed = false;
        Activity top = top();
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null) {
            System.out.println("host> started " + next);
            started.add(next);
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    opened.add(Robolectric.buildActivity(cls, next).setup());
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            } else {
                outside = next;
                outsideCaller = top;
            }
            changed = true;
        }
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity a = opened.get(i).get();
            if (a.isFinishing()) {
                ActivityController<? extends Activity> c = opened.remove(i);
                Activity below = i > 0 ? opened.get(i - 1).get() : activity;
                Intent started = c.getIntent();
                shadowOf(below).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                c.pause().stop().destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** Prints each notification that the app posts; true when there was a new one. */
    boolean notifications() {
        boolean posted = false;
        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!notified.add(n)) continue;
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT, n.extras.getCharSequence(Notification.EXTRA_TEXT));
            System.out.println("host> notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + text
                    + (n.extras.containsKey(Notification.EXTRA_PICTURE) ? " [picture]" : ""));
            posted = true;
        }
        return posted;
    }

    /** The other app that was started last answers, as a person using it would end it; a picture (a file) is written where it was asked to go. */
    public void result(int resultCode, String picture) throws IOException {
        Uri output = outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (picture != null && output != null) Files.copy(new File(picture).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(outsideCaller).receiveResult(outside, resultCode, null);
    }

    /** Play services hands a push message, its data given as a JSON object, to the app's GCM listener service. */
    public void push(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        Bundle data = new Bundle();
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.putString(key, message.getString(key));
        }
        // Every message comes from "gcm". Play services passes the sender's ID or the topic there.
        Robolectric.buildService(SSPushService_GCM.class).create().get().onMessageReceived("gcm", data);
    }

    /** Installs another app whose activity opens links of this scheme, or takes shared images when the scheme is "share". */
    public void install(String pkg, String scheme) throws IntentFilter.MalformedMimeTypeException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.installPackage(info);
        IntentFilter filter = new IntentFilter(scheme.equals("share") ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme.equals("share")) filter.addDataType("image/*");
        else filter.addDataScheme(scheme);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Another app queries a content URI: its rows, one a line, as column=value; null when it gives no cursor. */
    public String query(String uri) {
        Cursor c = activity.getContentResolver().query(Uri.parse(uri), null, null, null, null);
        if (c == null) return null;
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) rows.append(i == 0 ? "" : ", ").append(c.getColumnName(i)).append('=').append(c.getString(i));
            rows.append('\n');
        }
        c.close();
        return rows.toString().trim();
    }

    /** Another app opens a file by its content URI: its text. */
    public String open(String uri) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    Activity top() {
        return opened.isEmpty() ? activity : opened.get(opened.size() - 1).get();
    }

    /** Presses the button with this text: in the dialog on top, else in the activity on top. */
    public void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
                    TextView b = ((AlertDialog) dialog).getButton(which);
                    if (b != null && b.getVisibility() == View.VISIBLE && text.contentEquals(b.getText())) {
                        b.performClick();
                        return;
                    }
                }
            }
            View v = find(dialog.getWindow().getDecorView(), text);
            if (v != null) {
                tap(v);
                return;
            }
        }
        View v = find(top().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalStateException("no button \"" + text + "\"");
        tap(v);
    }

    /** A tap on a view reaches the view under it that listens for taps. */
    static void tap(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The page in the WebView on top follows a link, as when its user taps it; returns the page then shown. */
    public String link(String url) {
        WebView web = find(shownRoot(), WebView.class, w -> true);
        if (web == null) throw new IllegalStateException("no page");
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        settle();
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Types into the first text field of the dialog on top. */
    public void type(String text) {
        EditText field = find(shownRoot(), EditText.class, e -> true);
        if (field == null) throw new IllegalStateException("no text field");
        field.setText(text);
    }

    /** The back key, pressed and released on the window on top, as the device sends it. */
    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window.Callback window = dialog != null && dialog.isShowing() ? dialog : top();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The first view of that type under v, in depth-first order, that passes the test; or null. */
    public static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && test.test(type.cast(v))) return type.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A shown label or button with this text. */
    static View find(View v, String text) {
        return find(v, TextView.class, t -> !(t instanceof EditText) && t.isShown() && text.contentEquals(t.getText()));
    }

    /** The root of the dialog on top, else of the activity on top. */
    View shownRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    static String unquote(String s) {
        return s.startsWith("\"") ? (String) Args.parse("(" + s + ")").get(0) : s;
    }
}
