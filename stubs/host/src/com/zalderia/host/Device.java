// Stand-in for the Android device: boots the app under Robolectric as a device does (the
// Application from the manifest, then the launcher activity), with the stand-in server running,
// and lets a person use it from the terminal. Robolectric is the app's host here.
package com.zalderia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalderia.stub.server.StubServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Started by {@code mvn -q test-compile exec:java@start}; reads one command a line from standard
 * input and answers each with what is on screen. {@code -Dapp.data=<folder>} keeps the app's data
 * there between runs (else every run starts on a fresh one); {@code -Dlog=true} prints the app's log to
 * standard error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Device {

    private static final String HELP = "commands: tap <id|text> (an open dialog's first), tap <x> <y> (a point in pixels, as on a screenshot), type <id> <text|stars>, back (closes an open dialog first), drawer [item], dialog <button>,"
            + " idle, screenshot <file.png>, push <json>, location <lat> <lng>, scan <code>,"
            + " start <activity class> (as another app would), install <package> (another app on the device), referrer <text> (the store's install referrer),"
            + " browser [submit [name=value ...]] (the web page in the app's web view, else the one it opened outside it), help, quit";

    /** VK's and Facebook's hosts: the stand-in server plays them; other HTTPS hosts can't be reached, as offline. */
    private static final List<String> NETWORK_HOSTS = Arrays.asList("oauth.vk.com", "api.vk.com", "m.facebook.com", "graph.facebook.com");

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private List<String> notificationsShown = new ArrayList<>();
    private int toastsShown;
    private Application app = RuntimeEnvironment.getApplication();
    private String webPage;

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 8447));
        try {
            System.exit(JUnitCore.runClasses(Device.class).wasSuccessful() ? 0 : 1);
        } finally {
            server.stop();
        }
    }

    @Test
    public void use() throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.err;
        Path kept = System.getProperty("app.data", "").isEmpty() ? null : Paths.get(System.getProperty("app.data"));
        if (kept != null) {
            copy(kept, RuntimeEnvironment.getApplication().getDataDir().toPath());
            invoke(((ContextWrapper) RuntimeEnvironment.getApplication()).getBaseContext(), "reloadSharedPreferences");
        }
        boot();
        System.out.println(HELP);
        System.out.print(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                run(line);
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e);
                settle();
            }
            printNewNotifications();
            printNewToasts();
            System.out.print(screen());
            System.out.flush();
        }
        if (kept != null) copy(app.getDataDir().toPath(), kept);
    }

    /** Starts the launcher activity, as a device does when the app's icon is tapped: the install grants the normal permissions and the user allows the camera and location. */
    public void boot() {
        app = RuntimeEnvironment.getApplication();
        // All these permissions are granted up front here, whereas Android asks the user for
        // camera and location at run time.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.FOREGROUND_SERVICE,
                android.Manifest.permission.FOREGROUND_SERVICE_LOCATION);
        // no Play services here: their advertising id service can't be bound
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        connectNetwork();
        // a messaging app takes shared text, as on a phone
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new android.content.pm.ActivityInfo();
        messenger.activityInfo.packageName = "com.android.messaging";
        messenger.activityInfo.name = "com.android.messaging.ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /** The device's network: HTTPS to the sign-in services' hosts reaches the stand-in server on this machine (port stub.port) as /<host>/<path>. */
    private static void connectNetwork() {
        // OkHttp's connection, as Android's is (the JVM's refuses a GET in chunked mode, as Facebook's SDK sets)
        com.squareup.okhttp.OkUrlFactory http = new com.squareup.okhttp.OkUrlFactory(new com.squareup.okhttp.OkHttpClient());
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!NETWORK_HOSTS.contains(url.getHost())) throw new UnknownHostException(url.getHost());
                    return http.open(new URL("http", "127.0.0.1", Integer.getInteger("stub.port", 8447), "/" + url.getHost() + url.getFile()));
                }
            });
        } catch (Error alreadySet) {
            // an earlier boot in this JVM set it; it reads stub.port on each connection
        }
    }

    /** Starts an activity as the system does for an intent from outside the app. */
    public void start(Intent intent) {
        launch(intent);
        settle();
    }

    /** Does one command, then lets the app finish its work. */
    public void run(String line) throws Exception {
        command(line);
        settle();
    }

    private void command(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                if (arg.matches("\\d+\\s+\\d+")) touch(arg.split("\\s+"));
                else clickable(find(arg)).performClick();
                break;
            case "type": {
                String[] idAndText = arg.split("\\s+", 2);
                if (find(idAndText[0]) instanceof android.widget.RatingBar) {
                    ((android.widget.RatingBar) find(idAndText[0])).setRating(Float.parseFloat(idAndText[1]));
                    break;
                }
                TextView field = (TextView) find(idAndText[0]);
                field.requestFocus();
                // The text is set in one call with no key events or input method, unlike typing on
                // a device, so key listeners see nothing typed.
                field.setText(idAndText.length > 1 ? idAndText[1] : "");
                break;
            }
            case "back":
                if (dialog() != null) dialog().onBackPressed();
                else current().onBackPressed();
                break;
            case "drawer": drawer(arg); break;
            case "dialog": dialogButton(arg).performClick(); break;
            case "idle": break;
            case "screenshot": screenshot(arg); break;
            case "push": push(new JSONObject(arg)); break;
            case "location": location(arg.split("\\s+")); break;
            case "scan": scan(arg); break;
            case "start": launch(new Intent().setClassName(app, arg)); break;
            // The package is registered by name only, with no activities or services, so none of
            // its components can be started here.
            case "install": { android.content.pm.PackageInfo info = new android.content.pm.PackageInfo(); info.packageName = arg; shadowOf(app.getPackageManager()).installPackage(info); break; }
            case "referrer": app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", arg)); break;
            case "browser": browser(arg); break;
            case "help": System.out.println(HELP); break;
            default: System.out.println("! unknown command; " + HELP);
        }
    }

    // ---- the activity manager's part: start, finish and resume activities, run started services

    private void launch(Intent intent) {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // An intent for another app's activity, or one no activity resolves, is only printed here,
        // and its http address is kept for browser. On Android another app's screen would open,
        // and an intent nothing resolves makes startActivity throw ActivityNotFoundException.
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            if (intent.getData() != null && intent.getDataString().startsWith("http")) webPage = intent.getDataString();
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (shared != null && shared.hasExtra(Intent.EXTRA_TEXT)) System.out.println("> shared outside the app: " + shared.getStringExtra(Intent.EXTRA_TEXT));
            else System.out.println("> opened outside the app: " + intent.toUri(0));
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            intent.setClassName(app, type.getName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (!activities.isEmpty()) {
                if (requestCode(intent) >= 0) shadowOf(controller.get()).setCallingActivity(activities.peek().get().getComponentName());
                activities.peek().pause().stop();
            }
            activities.push(controller);
            // the window is shown before the work onResume posts runs, as on a device (setup() runs it in between)
            controller.create().start().postCreate(null).visible().resume().topActivityResumed(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the device's clock follow the real one until the app has been quiet for a while. */
    private void settle() {
        long last = System.currentTimeMillis();
        long quietSince = last;
        // The device's clock moves only while settle runs, by the real time passed. It returns
        // after 600 ms with nothing to do, so a delay longer than that fires only during a later
        // command.
        long end = last + 15000;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (step()) quietSince = now;
            if (now - quietSince > 600) return;
        }
    }

    /** One round of the device's work; true when anything happened or background work still runs. */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        if (!activities.isEmpty()) frame(current().getWindow().getDecorView());
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            launch(started);
            busy = true;
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            startService(started);
            busy = true;
        }
        while ((started = shadowOf(app).getNextStoppedService()) != null) {
            stopService(started);
            busy = true;
        }
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                boolean top = controller == activities.peek();
                controller.pause().stop().destroy();
                it.remove();
                if (top && !activities.isEmpty()) {
                    activities.peek().restart();
                    result(controller.get(), activities.peek().get());
                    activities.peek().resume();
                }
                busy = true;
            }
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return busy || pool.getActiveCount() > 0 || httpCallRunning() || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The display's part of a frame: each view on screen computes its scroll, as drawing does (a pager turning to a tab's page). */
    private static void frame(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /** True while Retrofit runs a call: its threads are named after the call, and "Retrofit-Idle" between calls. */
    private static boolean httpCallRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle")) return true;
        }
        return false;
    }

    /** The request code an activity was started with for a result, or -1. */
    private static int requestCode(Intent intent) {
        try {
            return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent)), "requestCode");
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Hands what a finished activity started for a result set back to the one that started it. */
    private static void result(Activity finished, Activity caller) {
        if (requestCode(finished.getIntent()) >= 0) {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    private void startService(Intent intent) {
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        if (target == null) return;
        try {
            Class<? extends Service> type = Class.forName(target.serviceInfo.name).asSubclass(Service.class);
            // Each start builds and creates a new instance with start id 1. Android instead passes
            // a further start to the running instance, without a new onCreate, and gives each
            // start its own id.
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("! service " + target.serviceInfo.name + ": " + e);
        }
    }

    /** Stops the running services of the intent's class, as stopService does. */
    private void stopService(Intent intent) {
        for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            // Only an intent naming a component stops anything, and then every instance of that
            // class is destroyed.
            if (intent.getComponent() != null && controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                controller.destroy();
                it.remove();
            }
        }
    }

    /** The notifications the status bar got since the last command (one posted again in place shows once). */
    private void printNewNotifications() {
        List<String> shown = new ArrayList<>();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            CharSequence text = posted.extras.getCharSequence(Notification.EXTRA_TEXT);
            shown.add(posted.extras.getCharSequence(Notification.EXTRA_TITLE) + (text == null ? "" : " | " + text));
        }
        List<String> added = new ArrayList<>(shown);
        for (String before : notificationsShown) added.remove(before);
        for (String notification : added) System.out.println("> notification: " + notification);
        notificationsShown = shown;
    }

    /** The toasts the app showed since the last command. */
    private void printNewToasts() {
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("> toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
    }

    // ---- what a person does on the screen

    private View find(String idOrText) {
        List<View> views = new ArrayList<>();
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), views);
        views.addAll(visibleViews());
        for (View view : views) {
            if (idOrText.equals(idName(view))) return view;
        }
        for (View view : views) {
            if (view instanceof TextView && idOrText.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
                return clickable(view);
            }
        }
        throw new IllegalArgumentException("nothing on screen is called " + idOrText);
    }

    /** A finger's tap at a point of the window. */
    private void touch(String[] xy) {
        long now = SystemClock.uptimeMillis();
        View window = current().getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) return v;
        }
        return view;
    }

    private void drawer(String item) {
        DrawerLayout drawer = find(current().getWindow().getDecorView(), DrawerLayout.class);
        NavigationView navigation = find(current().getWindow().getDecorView(), NavigationView.class);
        if (drawer == null || navigation == null) throw new IllegalStateException("this screen has no drawer");
        drawer.openDrawer(Gravity.START);
        if (item.isEmpty()) {
            for (int i = 0; i < navigation.getMenu().size(); i++) {
                System.out.println("  drawer item: " + navigation.getMenu().getItem(i).getTitle());
            }
            return;
        }
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem menuItem = navigation.getMenu().getItem(i);
            if (item.equalsIgnoreCase(String.valueOf(menuItem.getTitle()))) {
                ((android.support.v7.view.menu.MenuBuilder) navigation.getMenu()).performItemAction(menuItem, 0);
                return;
            }
        }
        throw new IllegalArgumentException("the drawer has no item " + item);
    }

    /** The dialog open over the current activity, if any. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (!dialog.isShowing()) continue;
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context == current() ? dialog : null;
        }
        return null;
    }

    private View dialogButton(String text) {
        Dialog dialog = dialog();
        if (dialog == null) throw new IllegalStateException("no dialog is open");
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof Button && text.equalsIgnoreCase(((Button) view).getText().toString())) return view;
        }
        throw new IllegalArgumentException("the dialog has no button " + text);
    }

    private void push(JSONObject message) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, message.getString(key));
        }
        startService(intent);
    }

    private void location(String[] latLng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled and get the same fix at the same moment, unlike a device,
        // where each reports its own.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(latLng[0]));
            location.setLongitude(Double.parseDouble(latLng[1]));
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** The camera's part: the scanner screen gets the code the camera would have read. */
    private void scan(String code) throws Exception {
        for (android.support.v4.app.Fragment fragment
                : ((android.support.v4.app.FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals("ScannerFragment")) {
                // The camera is never used: onCodeScanned is called by reflection on the fragment
                // whose simple name is ScannerFragment.
                fragment.getClass().getMethod("onCodeScanned", String.class).invoke(fragment, code);
                return;
            }
        }
        throw new IllegalStateException("the scanner is not open");
    }

    /**
     * The web's part: loads the page of the app's web view (a sign-in page in an open dialog), else
     * the last web page the app opened outside it, or submits its form (GET, name=value pairs change
     * fields). A redirect in the web view goes to its client as a page load does; else one to
     * another scheme (an app link) comes back to the app as a VIEW intent, as Android delivers it.
     */
    private void browser(String arg) throws IOException {
        android.webkit.WebView web = dialog() != null ? find(dialog().getWindow().getDecorView(), android.webkit.WebView.class) : null;
        String url = web != null ? shadowOf(web).getLastLoadedUrl() : webPage;
        if (url == null) throw new IllegalStateException("the app opened no web page");
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        String html = read(page);
        if (web != null) shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        if (arg.startsWith("submit")) {
            // Only the first form's action is used, and the form always goes as GET with its
            // fields in the query, unlike a browser, which posts a form whose method is post. An
            // input is collected only when its name attribute comes before its value attribute.
            Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
            if (!form.find()) throw new IllegalStateException("the page has no form");
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(html);
            while (input.find()) fields.put(input.group(1), input.group(2));
            for (String pair : arg.substring(6).trim().split("\\s+")) {
                if (pair.contains("=")) fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            url = new URL(new URL(url), form.group(1) + query).toString();
            page = (HttpURLConnection) new URL(url).openConnection();
            page.setInstanceFollowRedirects(false);
            html = read(page);
            String location = page.getHeaderField("Location");
            if (location != null && (web != null || !location.startsWith("http"))) {
                System.out.println("> the page opens " + location);
                if (web == null) {
                    launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE));
                } else if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location)) {
                    web.loadUrl(location);
                    shadowOf(web).performSuccessfulPageLoadClientCallbacks();
                }
                return;
            }
        }
        System.out.println("> " + url + ": " + html.replaceAll("<input[^>]*name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"[^>]*>", " [$1=$2] ")
                .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private void screenshot(String file) throws IOException {
        View root = current().getWindow().getDecorView();
        Dialog dialog = dialog();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog is drawn centred on the activity's picture, without the dim a device puts
            // behind a dialog.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File out = new File(file.isEmpty() ? "screen.png" : file);
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("> saved " + out.getAbsolutePath());
    }

    // ---- what is on screen

    /** The current activity, its visible texts with their view ids, and an open dialog. */
    public String screen() {
        StringBuilder screen = new StringBuilder();
        if (activities.isEmpty()) return "== (no activity)\n";
        screen.append("== ").append(current().getClass().getSimpleName()).append('\n');
        for (View view : visibleViews()) {
            String line = describe(view);
            if (line != null) screen.append(line).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            screen.append("-- dialog\n");
            List<View> views = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), views);
            for (View view : views) {
                String line = describe(view);
                if (line != null) screen.append(line).append('\n');
            }
        }
        return screen.append("--\n").toString();
    }

    public Activity current() {
        if (activities.isEmpty()) throw new IllegalStateException("no activity is open");
        return activities.peek().get();
    }

    private static String describe(View view) {
        String line = describeView(view);
        if (line == null || !(view instanceof android.widget.Checkable)) return line;
        return line + (((android.widget.Checkable) view).isChecked() ? " <checked>" : " <unchecked>");
    }

    private static String describeView(View view) {
        String id = idName(view);
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
            String hint = view instanceof EditText && ((EditText) view).getHint() != null ? ((EditText) view).getHint().toString() : "";
            if (text.isEmpty() && hint.isEmpty() && id == null) return null;
            return "  " + (id == null ? "" : "[" + id + "] ") + text + (text.isEmpty() && !hint.isEmpty() ? "(" + hint + ")" : "")
                    + (view instanceof EditText ? " <field>" : view.isClickable() ? " <button>" : "");
        }
        if (id != null && view.isClickable()) return "  [" + id + "] <button>";
        if (id != null && view instanceof android.widget.ImageView) return "  [" + id + "] <image>";
        if (id != null && view instanceof android.widget.RatingBar) return "  [" + id + "] " + ((android.widget.RatingBar) view).getRating() + " <stars>";
        return null;
    }

    private List<View> visibleViews() {
        List<View> views = new ArrayList<>();
        collect(current().getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE || !insideWindow(view)) return;
        if (view instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) view;
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                boolean isDrawer = child instanceof NavigationView;
                if (!isDrawer || drawer.isDrawerOpen(child)) collect(child, views);
            }
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), views);
        }
    }

    /** False for a view outside the window's width, such as a pager's other pages; what is below it is scrolled to. */
    private static boolean insideWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] < view.getRootView().getWidth() && at[0] + view.getWidth() > 0;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() <= 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- the app data folder

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void invoke(Object target, String method) {
        try {
            target.getClass().getMethod(method).invoke(target);
        } catch (ReflectiveOperationException e) {
            System.out.println("! " + method + ": " + e);
        }
    }
}
