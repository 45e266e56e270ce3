package com.solnerix.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' part of a WebView, which Robolectric doesn't render: fetches the page a screen's
 * WebView is given from the server stand-in, as the WebView would; and finds rows and cells of
 * lists and grids by their text.
 */
final class Gateway {

    private Gateway() {
    }

    static String get(String url) {
        return fetch(url, null);
    }

    static String post(String url, String form) {
        return fetch(url, form);
    }

    private static String fetch(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of each cell of a list or grid, one string per cell. */
    static List<String> cells(AdapterView<?> view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(view.getAdapter().getView(i, null, view), texts);
            out.add(String.join(" ", texts));
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The position of the first cell showing the text. */
    static int position(AdapterView<?> view, String text) {
        List<String> cells = cells(view);
        for (int i = 0; i < cells.size(); i++) {
            if ((" " + cells.get(i) + " ").contains(" " + text + " ")) {
                return i;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + cells);
    }
}
