// STAND-IN for br.tiagohm.markdownview.MarkdownView (the MarkdownView library is not served; this
// is not the real code). A WebView that shows markdown text as simple HTML: # headings, "- "/"* "
// list items and paragraphs, everything else escaped. Only the members the app calls:
// addStyleSheet, loadMarkdown, loadMarkdownFromUrl.
package br.tiagohm.markdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import br.tiagohm.markdownview.css.StyleSheet;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds each page itself: loadMarkdown puts the CSS of every added sheet into the page's style
 * element, in the order the sheets were added and skipping a sheet already added, then converts
 * the body with toHtml. loadMarkdownFromUrl fetches the text with OkHttp off the main thread and
 * posts it to the main looper. A malformed URL or a failed call shows the error message as the
 * text, and a non-success answer shows an empty page.
 */
public class MarkdownView extends WebView {
    private final List<StyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView addStyleSheet(StyleSheet styleSheet) {
        if (styleSheet != null && !styleSheets.contains(styleSheet)) styleSheets.add(styleSheet);
        return this;
    }

    /** Shows the markdown text as a page. */
    public void loadMarkdown(String text) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>");
        for (StyleSheet sheet : styleSheets) page.append(sheet.toCss());
        page.append("</style></head><body>").append(toHtml(text == null ? "" : text)).append("</body></html>");
        loadDataWithBaseURL(null, page.toString(), "text/html", "UTF-8", null);
    }

    /** Fetches the markdown text at url off the main thread, then shows it (or the error). */
    public void loadMarkdownFromUrl(String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException badUrl) {
            loadMarkdown(String.valueOf(badUrl.getMessage()));
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    show(response.isSuccessful() && body != null ? body.string() : "");
                }
            }

            private void show(final String text) {
                main.post(() -> loadMarkdown(text));
            }
        });
    }

    static String toHtml(String markdown) {
        StringBuilder html = new StringBuilder();
        StringBuilder paragraph = new StringBuilder();
        boolean inList = false;
        for (String raw : markdown.replace("\r\n", "\n").split("\n", -1)) {
            String line = raw.trim();
            int level = 0;
            while (level < line.length() && level < 6 && line.charAt(level) == '#') level++;
            boolean heading = level > 0 && line.length() > level && line.charAt(level) == ' ';
            boolean item = line.startsWith("- ") || line.startsWith("* ");
            if (line.isEmpty() || heading || item) {
                if (paragraph.length() > 0) {
                    html.append("<p>").append(paragraph).append("</p>");
                    paragraph.setLength(0);
                }
                if (inList && !item) {
                    html.append("</ul>");
                    inList = false;
                }
            }
            if (heading) {
                html.append("<h").append(level).append('>')
                        .append(TextUtils.htmlEncode(line.substring(level + 1).trim()))
                        .append("</h").append(level).append('>');
            } else if (item) {
                if (!inList) html.append("<ul>");
                inList = true;
                html.append("<li>").append(TextUtils.htmlEncode(line.substring(2).trim())).append("</li>");
            } else if (!line.isEmpty()) {
                if (paragraph.length() > 0) paragraph.append(' ');
                paragraph.append(TextUtils.htmlEncode(line));
            }
        }
        if (paragraph.length() > 0) html.append("<p>").append(paragraph).append("</p>");
        if (inList) html.append("</ul>");
        return html.toString();
    }
}
