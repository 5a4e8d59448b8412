package com.teldalia.ultimatenes.Games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.teldalia.ultimatenes.Core.AppDelegate;
import com.teldalia.ultimatenes.Core.MySQLiteHelper;
import com.teldalia.ultimatenes.DB.Game;
import com.teldalia.ultimatenes.DB.GameGenieCode;
import com.teldalia.ultimatenes.R;

import java.util.List;

/**
 * Shows the selected game's Game Genie codes as one HTML page in a WebView, in the form of the
 * tips and codes screen (whose layout it shares).
 */
public class GameGenieActivity extends Activity {

    WebView webView;
    AppDelegate appDelegate = AppDelegate.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tips_codes);

        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // appDelegate.selectedGame must be set before this screen opens.
        Game selectedGame = appDelegate.selectedGame;
        String codes = "";

        MySQLiteHelper db = new MySQLiteHelper(this);
        List<GameGenieCode> gameGenieCodes = db.getAllGameGenieCodesForGameId(selectedGame.getGameId());
        for (int i = 0; i < gameGenieCodes.size(); i++) {
            // A bold title, a line break and the code, as the tips and codes are shown.
            codes += "<p><b>" + gameGenieCodes.get(i).getGameGenieCodeTitle() + "</b><br />" +
                    gameGenieCodes.get(i).getGameGenieCodeText() + "</p>";
        }

        String htmlHeader = "<html><head></head><style>body { color: #ffffff; font-family:-apple-system; } b { color: #8FC9FB; }</style><body>";
        String htmlFooter = "</body></html>";

        webView.loadDataWithBaseURL(null, htmlHeader + "<h2>" + selectedGame.getGameTitle() + "</h2><h3>Game Genie Codes</h3>" + codes + htmlFooter, "text/html", "utf-8", null);
    }

    public void backButtonClick(View target) {
        dismiss();
    }

    /**
     * Returns by starting GameDetailActivity with the slide transition.
     */
    private void dismiss() {
        Intent i = new Intent(this, GameDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
