package com.draretia.huiyanshihuo.widget.photoview.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器：a WebView holding the editable page assets/rich_editor.html. Every call runs a
 * script on that page; calls made before the page has loaded wait and run in order once it has.
 * getHtml returns the last content set here or reported by the page after an edit.
 */
public class RichEditor extends WebView {
    /**
     * Also the only URL that makes the editor ready in onPageFinished; any other finished page
     * turns readiness off.
     */
    private static final String SETUP_HTML = "file:///android_asset/rich_editor.html";

    public enum Type {
        BOLD
    }

    public interface OnDecorationStateListener {
        void onStateChangeListener(String text, List<Type> types);
    }

    private boolean isReady;
    private List<String> pending;
    private String mContents;
    private OnDecorationStateListener mDecorationStateListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        pending = new ArrayList<String>();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Readiness follows the last page that finished loading, compared without case, so
                // after another URL finishes, calls queue instead of running on a page without RE.
                isReady = SETUP_HTML.equalsIgnoreCase(url);
                if (isReady) {
                    // Queued scripts run in the order the calls were made; clearing the queue
                    // keeps a later reload of the page from running them again.
                    for (String js : pending) {
                        evaluateJavascript(js, null);
                    }
                    pending.clear();
                }
            }
        });
        // The page reaches Bridge as the global RE_BRIDGE; the object shows up only in pages
        // loaded after this call, so it has to come before loadUrl.
        addJavascriptInterface(new Bridge(), "RE_BRIDGE");
        loadUrl(SETUP_HTML);
    }

    /** The page calls these from its own thread; they hand over to the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void onTextChange(final String html) {
            // Bridge methods run on a WebView thread; mContents is only written on the main
            // thread, where getHtml reads it.
            post(new Runnable() {
                @Override
                public void run() {
                    mContents = html;
                }
            });
        }

        @JavascriptInterface
        public void onStateChange(final String text, final String states) {
            post(new Runnable() {
                @Override
                public void run() {
                    List<Type> types = new ArrayList<Type>();
                    // states is a comma-separated list of Type names; unknown names are dropped, a
                    // repeated name is added twice, and an empty string gives an empty list.
                    for (String state : states.split(",")) {
                        for (Type type : Type.values()) {
                            if (type.name().equals(state)) {
                                types.add(type);
                            }
                        }
                    }
                    if (mDecorationStateListener != null) {
                        mDecorationStateListener.onStateChangeListener(text, types);
                    }
                }
            });
        }
    }

    private void exec(String js) {
        // setPadding may run while the WebView is still being constructed, before pending exists.
        if (pending == null) {
            return;
        }
        if (isReady) {
            evaluateJavascript(js, null);
        } else {
            pending.add(js);
        }
    }

    private static String color(int color) {
        // Alpha is dropped and the six RGB digits go as a JS string literal, e.g. 0x80FF0000
        // becomes "#FF0000".
        return JSONObject.quote(String.format("#%06X", 0xFFFFFF & color));
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        mDecorationStateListener = listener;
    }

    /**
     * Replaces the content; null clears it.
     */
    public void setHtml(String contents) {
        if (contents == null) {
            contents = "";
        }
        // Kept at once, so getHtml answers the new content even while the script still waits for
        // the page.
        mContents = contents;
        // quote escapes quotes, backslashes and line breaks, so any content arrives as a single JS
        // string literal.
        exec("RE.setHtml(" + JSONObject.quote(contents) + ");");
    }

    public String getHtml() {
        return mContents;
    }

    /** Smallest height of the editing area, in CSS pixels. */
    public void setEditorHeight(int px) {
        exec("RE.setHeight('" + px + "px');");
    }

    public void setEditorFontSize(int px) {
        exec("RE.setBaseFontSize('" + px + "px');");
    }

    public void setEditorFontColor(int color) {
        exec("RE.setBaseTextColor(" + color(color) + ");");
    }

    /** Pads the view and, in CSS pixels, the editing area. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding set while the super constructor runs reaches only the view, because exec drops
        // it then; later calls also reach the page.
        super.setPadding(left, top, right, bottom);
        exec("RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
    }

    /** Grey text shown while the editor is empty. */
    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + JSONObject.quote(placeholder) + ");");
    }

    /** Puts the caret at the end of the content. */
    public void focusEditor() {
        // Focus goes to the view first, so keys reach the WebView when the script places the
        // caret.
        requestFocus();
        exec("RE.focus();");
    }

    /** Turns bold on or off for the selection or for what is typed next. */
    public void setBold() {
        exec("RE.setBold();");
    }

    public void setTextColor(int color) {
        exec("RE.setTextColor(" + color(color) + ");");
    }

    /** Inserts a picture at the caret, followed by a line break. */
    public void insertImage(String url, String alt) {
        exec("RE.insertImage(" + JSONObject.quote(url) + ", " + JSONObject.quote(alt) + ");");
    }
}
