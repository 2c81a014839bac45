package com.obvotor.meetup;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's browser for TryApp: under Robolectric a WebView loads nothing, so this fetches what the
 * app's WebViews load (loadUrl, loadData, loadDataWithBaseURL, goBack, reload) with the cookies the app put in
 * CookieManager, keeps the cookies the page sets, hands each redirect and followed link to the app's
 * WebViewClient first (loading it only when that answers false), then calls onPageStarted, the title and
 * onPageFinished. It shows the page under its WebView in `tree`, fills its fields (`type NAME TEXT`) and
 * acts on its links and buttons (`press TEXT`): a link, a form's submit (GET or POST), or an onclick or
 * javascript: call Name.method(args) on the app's addJavascriptInterface object, on a bridge thread.
 */
final class TryWeb {
  private static final Map<WebView, Document> pages = new WeakHashMap<>();
  private static final Map<WebView, Integer> moves = new WeakHashMap<>();   // goBack/goForward/reload calls seen
  private static final Pattern CALL = Pattern.compile("^\\s*(?:javascript:)?\\s*(\\w+)\\.(\\w+)\\((.*)\\)[\\s;]*(?:return\\s+false[\\s;]*)?$", Pattern.DOTALL);

  private TryWeb() {
  }

  /** Loads what each WebView of the window was asked to load since the last step. */
  static void load(View v) throws Exception {
    if (v instanceof WebView) {
      WebView w = (WebView) v;
      ShadowWebView s = shadowOf(w);
      ShadowWebView.LoadData data = s.getLastLoadData();
      ShadowWebView.LoadDataWithBaseURL based = s.getLastLoadDataWithBaseURL();
      String url = s.getLastLoadedUrl();
      int moved = s.getGoBackInvocations() + s.getGoForwardInvocations() + s.getReloadInvocations();
      ReflectionHelpers.setField(s, "lastLoadData", null);   // taken: a later load of the same is new
      ReflectionHelpers.setField(s, "lastLoadDataWithBaseURL", null);
      ReflectionHelpers.setField(s, "lastUrl", null);
      if (data != null) show(w, "about:blank", "base64".equals(data.encoding) ? new String(android.util.Base64.decode(data.data, android.util.Base64.DEFAULT), StandardCharsets.UTF_8) : data.data);
      if (based != null) show(w, based.baseUrl == null ? "about:blank" : based.baseUrl, based.data);
      if (url != null) go(w, url, null, false);
      if (url == null && moves.containsKey(w) && moves.get(w) != moved && w.getUrl() != null) go(w, w.getUrl(), null, false);   // back or forward in its history, or a reload
      moves.put(w, moved);
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) load(((ViewGroup) v).getChildAt(i));
  }

  /** Prints the page of a shown WebView: title, text, images, links, fields with their values, buttons. */
  static void dump(View v, String indent) {
    Document doc = pages.get(v);
    if (doc == null || v.getVisibility() != View.VISIBLE) return;
    System.out.println(indent + "page \"" + doc.title() + "\" " + doc.location());
    dump(doc.body(), indent + "  ");
  }

  private static void dump(Element e, String indent) {
    String label = e.text().trim();
    switch (e.normalName()) {
      case "a": System.out.println(indent + "link \"" + label + "\"" + (label.isEmpty() ? " " + e.attr("href") : "")); return;
      case "button": System.out.println(indent + "button \"" + label + "\""); return;
      case "img": System.out.println(indent + "image " + e.attr("src")); return;
      case "textarea": System.out.println(indent + "field " + e.attr("name") + " = \"" + e.val() + "\""); return;
      case "select":
        Element chosen = e.selectFirst("option[selected]") != null ? e.selectFirst("option[selected]") : e.selectFirst("option");
        System.out.println(indent + "select " + e.attr("name") + " = \"" + (chosen == null ? "" : chosen.val()) + "\" ("
            + e.select("option").stream().map(Element::val).collect(Collectors.joining("|")) + ")");
        return;
      case "input":
        String type = e.attr("type").toLowerCase();
        if (type.equals("submit") || type.equals("button")) System.out.println(indent + "button \"" + e.val() + "\"");
        else if (!type.equals("hidden")) System.out.println(indent + "field " + e.attr("name") + " = \"" + e.val() + "\"" + (e.hasAttr("placeholder") ? " (" + e.attr("placeholder") + ")" : ""));
        return;
      default:
        if (e.hasAttr("onclick")) {
          System.out.println(indent + "button \"" + label + "\"");
          return;
        }
        if (!e.ownText().trim().isEmpty()) System.out.println(indent + "\"" + e.ownText().trim() + "\"");
        for (Element child : e.children()) dump(child, indent);
    }
  }

  /** Fills the field with that name on a shown page (a select takes the option with that value or text); false when no page has it. */
  static boolean type(View root, String name, String text) {
    for (WebView w : shown(root)) {
      Element field = pages.get(w).selectFirst("input[name=" + name + "], textarea[name=" + name + "], select[name=" + name + "]");
      if (field == null) continue;
      if (field.normalName().equals("select")) {
        Element option = field.select("option").stream().filter(o -> o.val().equals(text) || o.text().trim().equals(text)).findFirst().orElse(null);
        if (option == null) throw new TryApp.Refusal(name + " has no option " + text);
        field.select("option").removeAttr("selected");
        option.attr("selected", "selected");
      } else {
        field.val(text);
      }
      return true;
    }
    return false;
  }

  /** Acts on the link or button with that text on a shown page as a finger would; false when no page shows it. */
  static boolean press(View root, String text) throws Exception {
    for (WebView w : shown(root)) {
      for (Element e : pages.get(w).select("a, button, input[type=submit], input[type=button], [onclick]")) {
        if (!text.equals(e.normalName().equals("input") ? e.val() : e.text().trim())) continue;
        if (e.hasAttr("onclick")) {
          script(w, e.attr("onclick"));
        } else if (e.normalName().equals("a")) {
          if (e.attr("href").startsWith("javascript:")) script(w, e.attr("href"));
          else go(w, e.absUrl("href").isEmpty() ? e.attr("href") : e.absUrl("href"), null, true);
        } else {
          FormElement form = e.closest("form") instanceof FormElement ? (FormElement) e.closest("form") : null;
          if (form == null || "button".equals(e.attr("type"))) System.out.println("the button does nothing");
          else submit(w, form);
        }
        return true;
      }
    }
    return false;
  }

  private static List<WebView> shown(View v) {
    if (v.getVisibility() != View.VISIBLE) return Collections.emptyList();
    List<WebView> found = new ArrayList<>();
    if (v instanceof WebView && pages.containsKey(v)) found.add((WebView) v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(shown(((ViewGroup) v).getChildAt(i)));
    return found;
  }

  /** Sends the form's fields (form-urlencoded) to its action, by GET or POST. */
  private static void submit(WebView w, FormElement form) throws Exception {
    StringBuilder query = new StringBuilder();
    for (org.jsoup.Connection.KeyVal kv : form.formData()) {
      query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(kv.key(), "UTF-8")).append('=').append(URLEncoder.encode(kv.value(), "UTF-8"));
    }
    String action = form.attr("action").isEmpty() ? form.ownerDocument().location() : form.absUrl("action");
    if ("post".equalsIgnoreCase(form.attr("method"))) go(w, action, query.toString(), true);
    else go(w, action.replaceAll("[?#].*$", "") + "?" + query, null, true);
  }

  /**
   * Goes to the url as a browser does (a POST when form isn't null). A followed link and each redirect go to the
   * app's WebViewClient first, which may take them (true); the app's own loadUrl doesn't.
   */
  private static void go(WebView w, String url, String form, boolean followed) throws Exception {
    ShadowWebView s = shadowOf(w);
    WebViewClient client = s.getWebViewClient() == null ? new WebViewClient() : s.getWebViewClient();
    for (int hop = 0; hop < 10; hop++) {
      if (url.startsWith("javascript:")) {
        script(w, url);
        return;
      }
      if (followed || hop > 0) {
        boolean taken = client.shouldOverrideUrlLoading(w, request(url, form != null, hop > 0));
        if (taken) return;
        if (url.equals(s.getLastLoadedUrl())) ReflectionHelpers.setField(s, "lastUrl", null);   // the app loaded it itself, then let it go on: one load
      }
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setInstanceFollowRedirects(false);
      String cookies = CookieManager.getInstance().getCookie(url);
      if (cookies != null) c.setRequestProperty("Cookie", cookies);
      if (form != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
          out.write(form.getBytes(StandardCharsets.UTF_8));
        }
      }
      int code;
      try {
        code = c.getResponseCode();
      } catch (java.io.IOException e) {
        System.out.println("the page can't load: " + url + " (" + e + ")");
        return;
      }
      List<String> set = c.getHeaderFields().get("Set-Cookie");
      for (int i = 0; set != null && i < set.size(); i++) CookieManager.getInstance().setCookie(url, set.get(i));
      if (code / 100 == 3 && c.getHeaderField("Location") != null) {
        url = new URL(new URL(url), c.getHeaderField("Location")).toString();
        form = null;
        continue;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
      }
      android.webkit.WebHistoryItem current = w.copyBackForwardList().getCurrentItem();   // the app's own loadUrl is a page of the history too
      if (current == null || !url.equals(current.getUrl())) s.pushEntryToHistory(url);
      show(w, url, body.toString("UTF-8"));
      return;
    }
  }

  /** The page is in: the app's clients hear it started, its title, and that it finished. */
  private static void show(WebView w, String url, String html) {
    Document doc = Jsoup.parse(html, url);
    doc.select("option:not([value])").forEach(o -> o.attr("value", o.text().trim()));   // an option's value is its text
    pages.put(w, doc);
    System.out.println("page: \"" + doc.title() + "\" " + url);
    ShadowWebView s = shadowOf(w);
    WebViewClient client = s.getWebViewClient();
    WebChromeClient chrome = s.getWebChromeClient();
    if (client != null) client.onPageStarted(w, url, null);
    if (chrome != null) chrome.onProgressChanged(w, 100);
    if (chrome != null) chrome.onReceivedTitle(w, doc.title().isEmpty() ? url : doc.title());
    if (client != null) client.onPageFinished(w, url);
  }

  /** Runs a page's call Name.method(JSON literal args) on the object the app added under Name, on the WebView's bridge thread. */
  private static void script(WebView w, String js) throws Exception {
    Matcher m = CALL.matcher(js);
    Object target = m.matches() ? shadowOf(w).getJavascriptInterface(m.group(1)) : null;
    if (target == null) {
      System.out.println("the page's script does nothing here: " + js);
      return;
    }
    JsonArray args;
    try {
      args = JsonParser.parseString("[" + m.group(3) + "]").getAsJsonArray();
    } catch (RuntimeException e) {
      System.out.println("the page's script fails: " + js);
      return;
    }
    Method method = null;
    for (Method each : target.getClass().getMethods()) {
      if (each.getName().equals(m.group(2)) && each.getParameterCount() == args.size() && each.isAnnotationPresent(JavascriptInterface.class)) method = each;
    }
    if (method == null) {
      System.out.println("the page's script fails: " + m.group(1) + " has no " + m.group(2) + " for " + args);
      return;
    }
    Object[] values = new Object[args.size()];
    for (int i = 0; i < values.length; i++) values[i] = value(args.get(i), method.getParameterTypes()[i]);
    Method call = method;
    Thread bridge = new Thread(() -> {
      try {
        call.invoke(target, values);
      } catch (Exception e) {
        System.out.println("the page's call failed: " + (e.getCause() == null ? e : e.getCause()));
      }
    }, "JavaBridge");
    bridge.start();
    bridge.join(10000);
  }

  private static Object value(JsonElement arg, Class<?> type) {
    if (arg.isJsonNull()) return null;
    if (type == int.class || type == Integer.class) return arg.getAsInt();
    if (type == long.class || type == Long.class) return arg.getAsLong();
    if (type == double.class || type == Double.class) return arg.getAsDouble();
    if (type == float.class || type == Float.class) return arg.getAsFloat();
    if (type == boolean.class || type == Boolean.class) return arg.getAsBoolean();
    return arg.isJsonPrimitive() ? arg.getAsString() : arg.toString();
  }

  private static WebResourceRequest request(String url, boolean post, boolean redirect) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return redirect; }
      @Override public boolean hasGesture() { return !redirect; }
      @Override public String getMethod() { return post ? "POST" : "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }
}
