/*
 * Renders the tips, passwords and codes of the game held in appDelegate.selectedGame as one HTML
 * page in a WebView. onCreate reads each of the three lists for the game id and wraps every entry
 * as a bold title and its text. It adds a section heading only for lists that produced entries.
 * The back button opens the game detail screen.
 */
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
import com.teldalia.ultimatenes.DB.GameCode;
import com.teldalia.ultimatenes.DB.GamePassword;
import com.teldalia.ultimatenes.DB.GameTip;
import com.teldalia.ultimatenes.R;

import java.util.List;

public class GameTipsCodesActivity extends Activity {

    WebView webView;
    AppDelegate appDelegate = AppDelegate.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tips_codes);

        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // selectedGame must be set before this screen starts, because its id and title are read
        // immediately.
        Game selectedGame = appDelegate.selectedGame;
        int gameId = selectedGame.getGameId();
        String tips = "";
        String passwords = "";
        String codes = "";

        MySQLiteHelper db = new MySQLiteHelper(this);
        List<GameTip> gameTips = db.getAllGameTipsForGameId(gameId);
        for (int i = 0; i < gameTips.size(); i++) {
            tips += "<p><b>" + gameTips.get(i).getGameTipTitle() + "</b><br />" +
                    gameTips.get(i).getGameTipText() + "</p>";
        }

        List<GamePassword> gamePasswords = db.getAllGamePasswordsForGameId(gameId);
        for (int i = 0; i < gamePasswords.size(); i++)
        {
            passwords += "<p><b>" + gamePasswords.get(i).getGamePasswordTitle() + "</b><br />" +
                    gamePasswords.get(i).getGamePasswordText() + "</p>";
        }

        List<GameCode> gameCodes = db.getAllGameCodesForGameId(gameId);
        for (int i = 0; i < gameCodes.size(); i++)
        {
            codes += "<p><b>" + gameCodes.get(i).getGameCodeTitle() + "</b><br />" +
                    gameCodes.get(i).getGameCodeText() + "</p>";
        }

        String gameTitle = selectedGame.getGameTitle();
        String htmlHeader = "<html><head></head><style>body { color: #ffffff; font-family:-apple-system; } b { color: #8FC9FB; }</style><body>";
        String htmlFooter = "</body></html>";

        String content = "";
        // An empty section adds no heading, so a game with two tips and nothing else shows only
        // the title and a Tips section.
        if (!tips.equals(""))
        {
            content += "<h3>Tips</h3>" + tips;
        }
        if (!passwords.equals(""))
        {
            content += "<h3>Passwords</h3>" + passwords;
        }
        if (!codes.equals(""))
        {
            content += "<h3>Codes</h3>" + codes;
        }

        // Titles and texts are inserted into the markup as they are, with white body text and
        // light blue bold titles from the header style.
        webView.loadDataWithBaseURL(null, htmlHeader + "<h2>" + gameTitle + "</h2>" + content + htmlFooter, "text/html", "utf-8", null);
    }

    public void backButtonClick(View target)
    {
        dismiss();
    }

    private void dismiss()
    {
        // This starts a new detail screen rather than finishing, so this screen stays beneath it
        // on the back stack.
        Intent i = new Intent(GameTipsCodesActivity.this, GameDetailActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

}
