package com.obvotor.meetup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Starts the app from its launcher under Robolectric for a person to try, not as a check. The
 * backend stand-in must be running (see README). Not run by `mvn test` (the name doesn't end in Test).
 * It follows the activities the app starts, so the current screen is always the newest one.
 *
 * Commands: tree | click ID | type ID TEXT | shot FILE | wait MS | back | start (open the app again) | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class TryApp {

  public static void main(String[] args) {
    System.exit(JUnitCore.runClasses(TryApp.class).wasSuccessful() ? 0 : 1);
  }

  private final Deque<Activity> screens = new ArrayDeque<>();

  @Test
  public void run() throws Exception {
    for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {  // a phone with WeChat and QQ
      android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
      info.packageName = pkg;
      info.applicationInfo = new android.content.pm.ApplicationInfo();
      info.applicationInfo.packageName = pkg;
      shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
    Backend.giveNotificationSound();
    screens.push(Robolectric.buildActivity(SplashActivity.class).setup().get());
    follow();
    String script = System.getProperty("try.script");
    if (script != null) {
      for (String cmd : script.split(";")) {
        if (!exec(cmd.trim())) return;
      }
      return;
    }
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    prompt();
    for (String line; (line = in.readLine()) != null; ) {
      if (!exec(line.trim())) return;
      prompt();
    }
  }

  private void prompt() {
    System.out.print(screens.peek().getClass().getSimpleName() + "> ");
    System.out.flush();
  }

  private boolean exec(String cmd) throws Exception {
    String[] w = cmd.split("\\s+", 3);
    Activity activity = screens.peek();
    switch (w[0]) {
      case "": break;
      case "quit": return false;
      case "tree": dump(root(), ""); break;
      case "click": find(w[1]).performClick(); break;
      case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
      case "back": activity.onBackPressed(); break;
      case "start": screens.push(Robolectric.buildActivity(SplashActivity.class).setup().get()); break;
      case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1]))); break;
      case "shot": shot(new File(w.length > 1 ? w[1] : "target/try.png")); break;
      default: System.out.println("? tree | click ID | type ID TEXT | shot FILE | wait MS | back | start | quit");
    }
    follow();
    System.out.flush();
    return true;
  }

  /** Lets the main looper run (and waits a little for background calls), then moves to the screen the app started. */
  private void follow() throws Exception {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    while (!screens.isEmpty()) {
      Activity top = screens.peek();
      Intent next = shadowOf(top).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(cls, next).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        continue;
      }
      if (top.isFinishing() && screens.size() > 1) {
        screens.pop();
        continue;
      }
      break;
    }
  }

  /** The window on top: a showing dialog or popup the current screen opened, else the screen. */
  private View root() {
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
    android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    if (popup != null && popup.isShowing()) return popup.getContentView().getRootView();
    return screens.peek().getWindow().getDecorView();
  }

  private View find(String idName) {
    Activity activity = screens.peek();
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    View v = id == 0 ? null : root().findViewById(id);
    if (v == null) throw new IllegalArgumentException("no view with id " + idName);
    return v;
  }

  private void dump(View v, String indent) {
    Activity activity = screens.peek();
    String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f
        ? " #" + activity.getResources().getResourceEntryName(v.getId()) : "";
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
        : v.getContentDescription() != null ? " [" + v.getContentDescription() + "]" : "";
    if (v.getVisibility() != View.VISIBLE && id.isEmpty()) return;
    System.out.println(indent + v.getClass().getSimpleName() + id + text
        + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
    if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
  }

  private void shot(File out) throws Exception {
    View root = root();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    out.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream os = new FileOutputStream(out)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("saved " + out);
  }
}
