package com.teldalia.ultimatenes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.teldalia.ultimatenes.models.Accessory
import com.teldalia.ultimatenes.shared.Database

// Builds the HTML lists of accessories and systems, opens the screens for a chosen game, accessory or system,
// and holds the JavaScript bridge that the web views call.
class MainActivity : AppCompatActivity() {
    private lateinit var gamesWebView: WebView
    private lateinit var accessoriesWebView: WebView
    private lateinit var systemsWebView: WebView
    private var database: Database? = null
    
    private var html = ""
    private var maxWidth = 420.0
    
    private var selectedSystem = ""
    
    private fun loadAccessories() {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val database = this.database!!
        val accessories = database.accessories()
        
        var firstAccessoryId = ""
        // The viewport is fixed to maxWidth, so 420.0 gives width=420 with zoom turned off.
        val firstLine = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=${maxWidth.toInt()},user-scalable=no\"><link rel=\"stylesheet\" href=\"css/accessories.css\"></head><body>"
        // Assigning here discards whatever page the shared html field held before.
        html = firstLine
        
        html += "<style>"
        html += "body { background-image: unset;}"
        html += "</style>"
        
        for (accessory in accessories) {
            // Collects every id with a trailing separator, so ids 3 and 7 give "3;7;"; it is saved
            // as "accessoryIds".
            firstAccessoryId = firstAccessoryId + accessory.accessoryId + ";"
            val database = this.database!!
            // Only the first developer id in the semicolon list is shown; an empty or non-numeric
            // first entry makes toInt throw.
            val accessoryDeveloperName = database.accessoryDeveloperWithAccessoryDeveloperId(accessory.accessoryDeveloperIds.split(";")[0].toInt()).accessoryDeveloperName
            html += "<div class=\"list-row\" onclick=\"selectAccessory(" + accessory.accessoryId + ");\"><div class=\"list-accessory\" style=\"background-image:url('img/accessory/" + accessory.accessoryId + ".webp');\"></div><div class=\"list-row-content\"><div class=\"title\">" + accessory.accessoryTitle + "</div><div class=\"summary\">" + accessory.accessoryReleaseDateYear + " • " + accessoryDeveloperName + "</div></div></div>"
        }
        
        // Added after the rows so the rows exist when the script runs.
        html += "<script src=\"js/accessories.js\"></script>"
        
        val editor = sharedPreferences.edit()
        editor.putString("accessoryIds", firstAccessoryId)
        editor.apply()
        
        html += "</body></html>"
        
        // Relative paths for css, js and img resolve under the asset folder named by
        // selectedSystem.
        accessoriesWebView.loadDataWithBaseURL("file:///android_asset/" + selectedSystem + "/", html, "text/html", "utf-8", null)
    }
    
    private fun loadSystems() {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val database = this.database!!
        val systems = database.systems()
        
        var firstSystemId = ""
        val firstLine = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=${maxWidth.toInt()},user-scalable=no\"><link rel=\"stylesheet\" href=\"css/systems.css\"></head><body>"
        html = firstLine
        
        html += "<style>"
        html += "body { background-image: unset;}"
        html += "</style>"
        
        for (system in systems) {
            // Same pattern as the accessories: ids 1 and 4 are saved as "1;4;".
            firstSystemId = firstSystemId + system.systemId + ";"
            val database = this.database!!
            // Only the first developer id is used; an empty or non-numeric entry makes toInt
            // throw.
            val systemDeveloperName = database.systemDeveloperWithSystemDeveloperId(system.systemDeveloperIds.split(";")[0].toInt()).systemDeveloperName
            html += "<div class=\"list-row\" onclick=\"selectSystem(" + system.systemId + ");\"><div class=\"list-system\" style=\"background-image:url('img/system/" + system.systemId + ".webp');\"></div><div class=\"list-row-content\"><div class=\"title\">" + system.systemTitle + "</div><div class=\"summary\">" + system.systemReleaseDateYear + " • " + systemDeveloperName + "</div></div></div>"
        }
        
        html += "<script src=\"js/systems.js\"></script>"
        
        val editor = sharedPreferences.edit()
        editor.putString("systemIds", firstSystemId)
        editor.apply()
        
        html += "</body></html>"
        
        systemsWebView.loadDataWithBaseURL("file:///android_asset/" + selectedSystem + "/", html, "text/html", "utf-8", null)
    }
    
    inner class JSInterface {
        @JavascriptInterface
        fun postMessage(message: String) {
            // Messages have the form "Command|argument". A message with no "|" leaves strings[1]
            // out of range for the select commands.
            val strings = message.split("|")
            // Only the first visible web view, checked games, accessories, then systems, decides
            // which commands are acted on; any other command is ignored.
            if (gamesWebView.visibility == View.VISIBLE) {
                if (strings[0] == "SelectGame") {
                    openGame(strings[1])
                } else if (strings[0] == "Haptic") {
                    val vibrator = baseContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // VibrationEffect needs API 26; older releases take the plain millisecond
                    // duration instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("deprecation")
                        vibrator.vibrate(10)
                    }
                } else if (strings[0] == "Purchase") {
                    purchase()
                }
            } else if (accessoriesWebView.visibility == View.VISIBLE) {
                if (strings[0] == "SelectAccessory") {
                    openAccessory(strings[1])
                }
            } else if (systemsWebView.visibility == View.VISIBLE) {
                if (strings[0] == "SelectSystem") {
                    openSystem(strings[1])
                }
            }
        }
    }
    
    fun openGame(gameId: String) {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The chosen id is written before the activity starts, so the saved value is in place when
        // that screen opens.
        editor.putString("selectedGameId", gameId)
        editor.apply()

        startActivity(Intent(baseContext, GameActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }

    fun purchase() {
        startActivity(Intent(baseContext, PurchaseActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }
    
    fun openAccessory(accessoryId: String) {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Written before startActivity, like the selected game id.
        editor.putString("selectedAccessoryId", accessoryId)
        editor.apply()

        startActivity(Intent(baseContext, AccessoryActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }

    fun openSystem(systemId: String) {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Written before startActivity, like the selected game id.
        editor.putString("selectedSystemId", systemId)
        editor.apply()

        startActivity(Intent(baseContext, SystemActivity::class.java))
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.stationary)
    }

    private fun turnOnStrictMode() {}

    fun isTablet(context: Context): Boolean {
        return false
    }
}
