/*
 * Builds its whole layout in code: a row of buttons above a WebView that fills the rest of the
 * screen, then loads the URL fixed at construction. The page runs with JavaScript on, and links it
 * follows stay inside the WebView. When the page asks for a file, the dialog keeps the page's
 * callback and starts the chooser from the host activity. The host must pass its onActivityResult
 * on to this dialog, or the page never gets the chosen files.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A full-screen dialog showing a web page with a close button. NORMALWITHBACK adds a back button
 * that walks the page history; INTRO (the notice) adds "not today", which hides the notice until
 * the next UTC day. A file chooser the page opens is started with request code 21594.
 */
public class LorreRelWebViewDialog extends Dialog {
    public enum TYPE {
        NORMAL,
        NORMALWITHBACK,
        INTRO
    }

    static final int REQUEST_FILE_CHOOSER = 21594;

    private final Activity activity;
    private final TYPE type;
    private final String url;
    private WebView webView;
    /**
     * Set only while a chooser is open, and cleared once a result is delivered, so a later result
     * with the same request code is ignored.
     */
    private ValueCallback<Uri[]> fileCallback;

    public LorreRelWebViewDialog(Activity activity, String projectId, String store, TYPE type, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.type = type;
        // Example: an INTRO url /notice with projectId p1 and store GOOGLE becomes
        // /notice?projectid=p1&store=GOOGLE. Every other type loads url unchanged.
        this.url = type == TYPE.INTRO
                ? Uri.parse(url).buildUpon().appendQueryParameter("projectid", projectId).appendQueryParameter("store", store).build().toString()
                : url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(getContext());

        if (type == TYPE.NORMALWITHBACK) {
            addButton(buttons, "Back").setOnClickListener(v -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dismiss();
                }
            });
        }
        if (type == TYPE.INTRO) {
            addButton(buttons, "Not today").setOnClickListener(v -> {
                // Saves whole days since the epoch in UTC, by integer division. For example,
                // 90,000,000 ms gives 90,000 s, then 1,500 min, then 25 h, then day 1.
                LorreRelSharedPref.set(getContext(), "name_gamepotdevice", "key_intro_check_oneday", System.currentTimeMillis() / 1000 / 60 / 60 / 24);
                dismiss();
            });
        }
        addButton(buttons, "Close").setOnClickListener(v -> dismiss());

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes clicked links load in this WebView instead of handing them
        // to an outside app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                // Returning true tells the WebView that the callback will be answered, here by
                // onActivityResult.
                return true;
            }
        });

        root.addView(buttons);
        // A height of 0 with weight 1 gives the WebView all the height left under the button row.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(url);
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        parent.addView(button);
        return button;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && fileCallback != null) {
            // parseResult gives null when the chooser was cancelled, and the page treats that as
            // no file chosen.
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }
}
