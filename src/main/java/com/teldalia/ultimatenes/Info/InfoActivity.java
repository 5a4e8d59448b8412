/*
 * Shows a fixed about page: onCreate joins a styled header, a static body of text and links, and a
 * closing footer into one HTML string and loads it into the layout's WebView.
 */
package com.teldalia.ultimatenes.Info;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.teldalia.ultimatenes.R;

public class InfoActivity extends ActivityGroup {

    WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_view);

        webView = findViewById(R.id.webView);
        // Transparent so the activity's own background shows behind the white text set in the
        // style block below.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // The style block sets white body text and separate colours for bold text and links, so
        // the page reads on a dark background.
        String htmlHeader = "<html><head></head><style>body { color: #ffffff; font-family:-apple-system; } b { color: #8FC9FB; } a { color: #7ab6fc; }</style><body>";
        String htmlFooter = "</body></html>";
        String regularHTMLContent = "Like the app? Check out the 440-page book at <a href='http://retrobook.example'>RetroBook.example</a>!<br /><ul><li>800+ NES game reviews and reflections, including games released exclusively in Europe and Australia</li><li>Supplemental articles relating to the history of the NES by internet personalities and game historians such as Sam Carter, Jordan Lee, and more</li><li>A guide to popular NES devices and controllers</li><li>Samples of unreleased NES games</li><li>Written and compiled by Alex Morgan, NES game collector and historian</li><li>Foreword by Casey Brooks, author of Console Wars</li></ul>Game details, reviews, and app content are copyright\u00A0\u00A9\u00A02016 by Alex Morgan<br /><br />Note: this app is not authorized or endorsed by Nintendo. All registered trademarks, game art, and game screenshots used are copyright their respective holders and are utilized here under Fair Use.";

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, htmlHeader + regularHTMLContent + htmlFooter, "text/html", "utf-8", null);
    }
}
