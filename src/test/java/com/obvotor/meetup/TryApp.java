package com.obvotor.meetup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import com.obvotor.meetup.event.EventDetailTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app from its launcher under Robolectric for a person to try, not as a check. The
 * backend stand-in must be running (see README). Not run by `mvn test` (the name doesn't end in Test).
 * It does the phone's part: it follows the activities the app starts (implicit ones through their intent
 * filters), hands results back and resumes the screen below, runs the services the app starts, prints
 * toasts, grants the app's permissions, reports a fix at try.location ("lat,lon") and has a calendar.
 *
 * Commands: tree | click ID | type ID TEXT | press TEXT | enter ID | pick FILE | shot FILE | wait MS | back
 * | tap X Y | hold X Y | swipe X1 Y1 X2 Y2 (a finger at the pixels of shot's PNG, which tree shows as @x,y)
 * | start (open the app again) | quit. ID may also be a view's class name (DatePicker, TimePicker).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = TryApp.MediaImages.class)
public class TryApp {

  public static void main(String[] args) {
    org.junit.runner.Result result = JUnitCore.runClasses(TryApp.class);
    result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));  // how the app (or TryApp) stopped
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  private Application app;
  private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
  private final Map<Activity, Integer> requestCodes = new HashMap<>();   // what each screen was started for
  private final Map<String, Service> services = new HashMap<>();
  private IntentForResult pictureRequest;   // a screen waiting on the gallery or camera, answered by pick
  private Activity pictureCaller;
  private int toasts;
  private Bitmap screen;
  private View focused;   // the window that has the focus

  @Test
  public void run() throws Exception {
    app = RuntimeEnvironment.getApplication();
    for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {  // a phone with WeChat and QQ
      android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
      info.packageName = pkg;
      info.applicationInfo = new android.content.pm.ApplicationInfo();
      info.applicationInfo.packageName = pkg;
      shadowOf(app.getPackageManager()).installPackage(info);
    }
    // a user who allowed what the app asks for, a location fix and a calendar
    shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    double[] at = Arrays.stream(System.getProperty("try.location", "31.23,121.47").split(",")).mapToDouble(Double::parseDouble).toArray();
    Backend.locate(at[0], at[1]);
    Robolectric.buildContentProvider(EventDetailTest.Calendar.class).create(CalendarContract.AUTHORITY);
    ResolveInfo camera = new ResolveInfo();  // a camera app, answered by pick
    camera.activityInfo = new android.content.pm.ActivityInfo();
    camera.activityInfo.packageName = camera.activityInfo.name = "camera";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    Backend.giveNotificationSound();
    open(Robolectric.buildActivity(SplashActivity.class), -1);
    follow();
    String script = System.getProperty("try.script");
    if (script != null) {
      for (String cmd : script.split(";")) {
        if (!exec(cmd.trim())) return;
      }
      return;
    }
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      try {
        for (String line; (line = in.readLine()) != null; ) lines.add(line);
      } catch (java.io.IOException ignored) {
      }
      lines.add("quit");
    });
    reader.setDaemon(true);
    reader.start();
    prompt();
    while (true) {
      String line = lines.poll();
      if (line == null) {  // the phone runs on while the person reads: live messages and toasts arrive
        step(100);
        continue;
      }
      if (!exec(line.trim())) return;
      prompt();
    }
  }

  private Activity top() {
    return screens.peek().get();
  }

  private void prompt() {
    System.out.print(top().getClass().getSimpleName() + "> ");
    System.out.flush();
  }

  private boolean exec(String cmd) throws Exception {
    String[] w = cmd.split("\\s+", 3);
    try {
      switch (w[0]) {
        case "": break;
        case "quit": return false;
        case "tree": dump(root(), ""); statusBar(null); break;
        case "click": find(w[1]).performClick(); break;
        case "type": if (!TryWeb.type(root(), w[1], w.length > 2 ? w[2] : "")) type(find(w[1]), w.length > 2 ? w[2] : ""); break;
        case "press": if (!TryWeb.press(root(), cmd.split("\\s+", 2)[1])) press(cmd.split("\\s+", 2)[1]); break;
        case "enter": enter((TextView) find(w[1])); break;
        case "pick": pick(new File(w[1])); break;
        case "back": backKey(root()); break;
        case "tap": case "hold": case "swipe":
          float[] at = new float[4];
          String[] xy = cmd.split("\\s+");
          for (int i = 0; i < 4; i++) at[i] = Float.parseFloat(xy[1 + i % (xy.length - 1)]);
          touch(at, w[0].equals("swipe") ? 10 : 0, w[0].equals("hold") ? 1000 : 50);
          break;
        case "start": close(); open(Robolectric.buildActivity(SplashActivity.class), -1); break;
        case "wait": for (long t = Long.parseLong(w[1]); t > 0; t -= 50) step(50); break;
        case "shot": shot(new File(w.length > 1 ? w[1] : "target/try.png")); break;
        default: System.out.println("? tree | click ID | type ID TEXT | press TEXT | enter ID | pick FILE | shot FILE | wait MS | back | tap X Y | hold X Y | swipe X1 Y1 X2 Y2 | start | quit");
      }
    } catch (Refusal e) {  // no view with that id or text: say so (the app's own exceptions stop the run, as on a phone)
      System.out.println(e.getMessage());
    }
    follow();
    System.out.flush();
    return true;
  }

  /** Runs the phone for ms of time (the main looper, background calls, services), printing the toasts shown. */
  private void step(long ms) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    focus();
    frame();
    Thread.sleep(ms);
    TryWeb.load(top().getWindow().getDecorView());   // what the WebViews were asked to load
    for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
      Service service = services.get(started.getComponent().getClassName());
      if (service == null) {
        service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().get();
        services.put(started.getComponent().getClassName(), service);
      }
      service.onStartCommand(started, 0, 1);
    }
    if (ShadowToast.shownToastCount() > toasts) {
      toasts = ShadowToast.shownToastCount();
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
  }

  /** Runs the phone a second, then opens the screens the app started, and returns from those that finished. */
  private void follow() throws Exception {
    for (int i = 0; i < 20; i++) step(50);
    while (true) {
      IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
      if (next != null) {
        start(next);
      } else if (top().isFinishing() && screens.size() > 1) {
        back();
      } else {
        break;
      }
      step(0);
    }
    for (ActivityController<? extends Activity> open : new java.util.ArrayList<>(screens)) {  // a screen below that finished is gone, as on a phone
      if (open != screens.peek() && open.get().isFinishing()) {
        screens.remove(open);
        requestCodes.remove(open.destroy().get());
      }
    }
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();  // the task's top screen, as the system reports it
    task.topActivity = top().getComponentName();
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
  }

  /** Opens the activity the intent names, or whose intent filter matches it; a gallery or camera request waits for pick. */
  private void start(IntentForResult next) throws Exception {
    Intent intent = next.intent;
    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
      System.out.println("the camera waits for a photo (pick FILE)");
      pictureRequest = next;
      pictureCaller = top();
      return;
    }
    if (intent.getComponent() == null) {
      ResolveInfo match = app.getPackageManager().resolveActivity(intent, 0);
      if (match == null) {
        boolean gallery = Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_CHOOSER).contains(intent.getAction());
        System.out.println((gallery ? "waiting for a photo (pick FILE): " : "nothing on this phone opens ") + intent);
        if (gallery) {
          pictureRequest = next;
          pictureCaller = top();
        }
        return;
      }
      intent = new Intent(intent).setClassName(app, match.activityInfo.name);
    }
    Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent);
    if (next.requestCode >= 0) shadowOf(screen.get()).setCallingActivity(top().getComponentName());
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {  // an open screen of that class closes, with those above it (follow drops them)
      for (ActivityController<? extends Activity> open : screens) {
        if (open.get().getClass() != cls) continue;
        for (ActivityController<? extends Activity> above : screens) {
          above.get().finish();
          if (above == open) break;
        }
        break;
      }
    }
    open(screen, next.requestCode);
  }

  /** The new screen comes on top; the one below is paused and stopped (and destroyed if it finished). */
  private void open(ActivityController<? extends Activity> screen, int requestCode) {
    ActivityController<? extends Activity> below = screens.peek();
    if (below != null) below.pause();
    screen.setup();
    requestCodes.put(screen.get(), requestCode);
    if (below != null) {
      below.stop();
      if (below.get().isFinishing()) screens.remove(below.destroy());
    }
    screens.push(screen);
  }

  /** The app is opened anew, as after it was closed: every open screen closes, the top one first. */
  private void close() {
    screens.peek().pause().stop();   // the screens below are stopped already
    for (ActivityController<? extends Activity> open; (open = screens.poll()) != null; ) requestCodes.remove(open.destroy().get());
    focused = null;
  }

  /** The window on top has the focus, as on a phone (a grid runs its item click only then); the one before loses it. */
  private void focus() {
    View window = root();
    if (window == focused || window.getViewRootImpl() == null) return;
    if (focused != null && focused.getViewRootImpl() != null) ((ShadowViewRootImpl) Shadow.extract(focused.getViewRootImpl())).callWindowFocusChanged(false);
    ((ShadowViewRootImpl) Shadow.extract(window.getViewRootImpl())).callWindowFocusChanged(true);
    focused = window;
  }

  /** The top screen finished: the one below gets its result, if it asked for one, and comes back. */
  private void back() {
    ActivityController<? extends Activity> done = screens.pop();
    Activity finished = done.pause().get();
    int requestCode = requestCodes.remove(finished);
    if (requestCode >= 0) {
      shadowOf(top()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
    screens.peek().restart().resume();
    done.stop().destroy();
  }

  /** Back, as the phone's key: to the dialog or popup on top (which closes as its own key handling says), else to the screen. */
  private void backKey(View window) {
    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /** A finger on the window on top at (x1,y1): down, held holdMs, moved in steps to (x2,y2), up; the phone runs between. */
  private void touch(float[] at, int steps, long holdMs) throws Exception {
    View window = root();
    long down = SystemClock.uptimeMillis();
    for (int i = 0; i <= steps + 1; i++) {
      float f = steps == 0 ? 0 : Math.min(i, steps) / (float) steps;
      int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + f * (at[2] - at[0]), at[1] + f * (at[3] - at[1]), 0);
      window.dispatchTouchEvent(e);
      e.recycle();
      step(i == 0 ? holdMs : 16);
    }
  }

  /** Puts the file into the device's photos (Pictures, in the media index), and hands it to a screen waiting on the gallery or camera. */
  private void pick(File file) throws Exception {
    ContentValues entry = new ContentValues();
    entry.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
    Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
    try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
      Files.copy(file.toPath(), out);
    }
    try (Cursor stored = app.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
      stored.moveToFirst();
      System.out.println("in the photos: " + stored.getString(0));  // the name the photo picker lists
    }
    Uri output = pictureRequest == null ? null : pictureRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    if (output != null) {  // the camera writes the photo where it was asked to
      try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
        Files.copy(file.toPath(), out);
      }
    }
    if (pictureRequest != null) {  // the gallery answers with the photo's entry, the camera with none
      shadowOf(pictureCaller).callOnActivityResult(pictureRequest.requestCode, Activity.RESULT_OK, output != null ? null : new Intent().setData(photo));
      pictureRequest = null;
    }
  }

  /** Types the text, or sets a date (2027-01-09) or time (14:30) picker. */
  private static void type(View field, String text) {
    String[] parts = text.split("[-:]");
    if (field instanceof DatePicker) {
      ((DatePicker) field).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
    } else if (field instanceof TimePicker) {
      ((TimePicker) field).setHour(Integer.parseInt(parts[0]));
      ((TimePicker) field).setMinute(Integer.parseInt(parts[1]));
    } else if (field instanceof EditText) {
      ((EditText) field).setText(text);
    } else {
      throw new Refusal(field.getClass().getSimpleName() + " takes no text");
    }
  }

  /** The keyboard's action key (the field's search, done, ...; done when it names none). */
  private static void enter(TextView field) {
    int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
    field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
  }

  /** Taps the shown view with that text or description, as a finger would: the innermost clickable view, else the row's item click (or its tappable part). */
  private void press(String text) {
    Predicate<View> shows = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())
        || text.equals(String.valueOf(v.getContentDescription()));
    View hit = first(root(), v -> shows.test(v) && takesTap(v));  // of several, the one a finger would tap (a button, not a title)
    if (hit == null) hit = first(root(), shows);
    if (hit == null && statusBar(text)) return;
    if (hit == null) throw new Refusal("nothing shows " + text);
    for (View v = hit; ; v = (View) v.getParent()) {
      if (v.isClickable() || !(v.getParent() instanceof View)) {
        v.performClick();
        return;
      }
      if (v.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        View part = list.getOnItemClickListener() == null ? first(v, View::isClickable) : null;
        if (part != null) {  // a row that only its picture (or another part) opens: the finger lands there
          part.performClick();
          return;
        }
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return;
      }
    }
  }

  /** The view or one of its parents takes a tap, or it is (in) a list's row. */
  private static boolean takesTap(View v) {
    for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.isClickable() || v.getParent() instanceof AdapterView) return true;
    }
    return false;
  }

  /** The first shown view, depth first, that matches. */
  private static View first(View v, Predicate<View> match) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (match.test(v)) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = first(((ViewGroup) v).getChildAt(i), match);
      if (found != null) return found;
    }
    return null;
  }

  /** The window on top: a showing dialog or popup the current screen opened, else the screen. */
  private View root() {
    java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      if (dialogs.get(i).isShowing() && ofTop(dialogs.get(i).getContext())) return dialogs.get(i).getWindow().getDecorView();
    }
    android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    if (popup != null && popup.isShowing() && ofTop(popup.getContentView().getContext())) return popup.getContentView().getRootView();
    return top().getWindow().getDecorView();
  }

  /** The context is the top screen's (a window it opened). */
  private boolean ofTop(Context c) {
    while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
    return c == top();
  }

  /** The view with that id, else the first shown view of that class (DatePicker, TimePicker). */
  private View find(String idName) {
    int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
    View v = id == 0 ? null : first(root(), view -> view.getId() == id);  // shown views only (not a hidden fragment's)
    if (v == null) v = first(root(), view -> view.getClass().getSimpleName().equals(idName));
    if (v == null) throw new Refusal("no view with id " + idName);
    return v;
  }

  private void dump(View v, String indent) {
    Activity activity = top();
    String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f
        ? " #" + activity.getResources().getResourceEntryName(v.getId()) : "";
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
        : v.getContentDescription() != null ? " [" + v.getContentDescription() + "]" : "";
    if (v.getVisibility() != View.VISIBLE && id.isEmpty()) return;
    int[] at = new int[2];  // its place on the window, in the pixels of shot's PNG: the centre of its part in view
    android.graphics.Rect shows = new android.graphics.Rect();
    v.getLocationInWindow(at);
    String place = v.getGlobalVisibleRect(shows) ? shows.centerX() + "," + shows.centerY()
        : (at[0] + v.getWidth() / 2) + "," + (at[1] + v.getHeight() / 2) + " (out of view)";  // scrolled off, or cut off by its parent
    System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.getVisibility() == View.VISIBLE ? " @" + place : " (hidden)"));
    TryWeb.dump(v, indent + "  ");   // a WebView's page
    if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }

  /** The app's notifications in the status bar: prints each (title and text), or taps the one that shows `tap` as in the shade (sends its intent; it goes if it cancels itself). */
  private boolean statusBar(String tap) {
    android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
      android.app.Notification n = shown.getNotification();
      String title = String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
      String text = String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
      if (tap == null) {
        System.out.println("status bar: \"" + title + "\" \"" + text + "\"");
      } else if (tap.equals(title) || tap.equals(text)) {
        if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(shown.getTag(), shown.getId());
        try {
          n.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
          throw new Refusal("the notification opens nothing now");
        }
        return true;
      }
    }
    return false;
  }

  /** The screen shows the window on top, drawn as a frame (so what moves as it draws, page turns and scrolls, goes on). */
  private Bitmap frame() {
    View root = root();
    for (ActivityController<? extends Activity> open : screens) {  // a finishing screen isn't drawn: the one below it shows
      if (!open.get().isFinishing()) {
        if (open != screens.peek()) root = open.get().getWindow().getDecorView();
        break;
      }
    }
    if (screen == null || screen.getWidth() != Math.max(1, root.getWidth()) || screen.getHeight() != Math.max(1, root.getHeight())) {
      screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    }
    screen.eraseColor(0);
    Object window = ReflectionHelpers.getField(root, "mAttachInfo");
    if (window != null) ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());  // the frame's time, which animations run by
    root.draw(new Canvas(screen));
    return screen;
  }

  private void shot(File out) throws Exception {
    out.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream os = new FileOutputStream(out)) {
      frame().compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("saved " + out);
  }

  /** TryApp's own refusal of a command (no such view or text), as against the app's exceptions. */
  static class Refusal extends RuntimeException {
    Refusal(String message) {
      super(message);
    }
  }

  /** The media store decodes the image itself, as the phone's does (Robolectric's shadow answers a blank 100x100 bitmap under native graphics). */
  @Implements(MediaStore.Images.Media.class)
  public static class MediaImages {
    @Implementation
    protected static Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri) throws java.io.IOException {
      try (java.io.InputStream in = resolver.openInputStream(uri)) {
        return android.graphics.BitmapFactory.decodeStream(in);
      }
    }
  }

  /** Robolectric's media store, whose scan (asked for a camera's file:// output) leaves the file where it is, under its own uri. */
  static class Media extends ContentProvider {
    private final ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return store.query(uri, columns, where, args, order); }
    @Override public String getType(Uri uri) { return store.getType(uri); }
    @Override public Uri insert(Uri uri, ContentValues values) { return store.insert(uri, values); }
    @Override public int delete(Uri uri, String where, String[] args) { return store.delete(uri, where, args); }
    @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return store.update(uri, values, where, args); }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException { return store.openFile(uri, mode); }
    @Override public Bundle call(String method, String path, Bundle extras) {
      Bundle scanned = new Bundle();
      scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
      return scanned;
    }
  }
}
