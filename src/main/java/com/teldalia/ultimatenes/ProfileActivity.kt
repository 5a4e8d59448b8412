/*
 * Shows the account screen for the selected system as a local HTML page in a WebView and connects
 * that page to native account calls. The page posts pipe-separated messages through the
 * appInterface object, and those messages become create, login, migrate, delete or password-reset
 * actions. The outcomes are read back from completion flags and response strings in the shared
 * preferences file, and a change listener turns them into JavaScript calls on the page. After a
 * successful create, login or migration, the listener refreshes user data through Database; when
 * the update-completed flag is set, it hides the progress dialog and reloads the page one second
 * later. For a signed-in user, loadProfile fills the page's placeholder tokens with counts, an
 * estimated value and price statistics built from the collection rows of each game.
 */
package com.teldalia.ultimatenes

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Base64
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.teldalia.ultimatenes.models.MigrateUser
import com.teldalia.ultimatenes.models.User
import com.teldalia.ultimatenes.shared.Database
import com.teldalia.ultimatenes.shared.Service
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor

/**
 * The screen metric fields are set in determineScaleMetrics, and newAccount records which success
 * function the page gets when the user data update finishes.
 */
class ProfileActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var database: Database
    private lateinit var dialog: ProgressDialog
    private lateinit var titleTextView: TextView
    private lateinit var topFrameLayout: ConstraintLayout

    /**
     * Taken from the application object in onCreate, and used to reload the game list after a
     * login with a paid flag set and after account deletion.
     */
    private lateinit var mainActivity: MainActivity

    /**
     * Set to true only by a successful create, and to false by a successful login or migration;
     * the userDataUpdateCompleted branch reads it to choose createAccountSuccess or
     * loginAccountSuccess.
     */
    var newAccount = false

    var largeDevice = false
    var ipad = false
    var phone = true

    var scaleWidth = 420.0
    var maxWidth = 420.0
    var columns = 4
    var tablet = ""
    var screenWidth = 0
    /**
     * Whole-number font scale; see determineScaleMetrics for how fractional densities are rounded.
     */
    var cssScale = 1

    /**
     * Readable from outside but writable only inside this class; when true, determineScaleMetrics
     * replaces the clamped scale with the floored density.
     */
    var mac = false
        private set

    /**
     * Held in a field so that a strong reference stays alive after registration, because
     * SharedPreferences keeps its listeners weakly. Each branch acts only when its completion flag
     * reads true, so writes that reset a flag to false fall through.
     */
    private val listener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                val sharedPreference =  this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
                Log.d("JB", "KEY CHANGE: " + key)
                // SUCCESS shows the progress dialog and refreshes user data, and EXISTS calls the
                // page's account-exists function. Any other value, including the empty default
                // when no response is stored, shows the generic error.
                if (key == "createUserCompleted" && sharedPreference.getBoolean("createUserCompleted", false)) {
                    val result = sharedPreference.getString("createUserResponse", "")!!
                    if (result == "SUCCESS") {
                        newAccount = true
                        runOnUiThread {
                            if (!this.isFinishing) {
                                dialog.show()
                            }
                        }
                        // The end of this refresh is seen through the userDataUpdateCompleted key,
                        // which is handled at the bottom of this listener.
                        database.updateUserData(false)
                    }
                    else if (result == "EXISTS") {
                        webView.loadUrl("javascript:createAccountExists();")
                    }
                    else {
                        webView.loadUrl("javascript:unknownError();")
                    }
                }
                else if (key == "loginUserCompleted" && sharedPreference.getBoolean("loginUserCompleted", false)) {
                    // NOTFOUND leads to a migration attempt and INVALID to the invalid-login
                    // message; any other unmatched value gives the generic error.
                    val result = sharedPreference.getString("loginUserResponse", "")!!
                    if (result == "SUCCESS") {
                        newAccount = false
                        runOnUiThread {
                            if (!this.isFinishing) {
                                dialog.show()
                            }
                        }
                        database.updateUserData(false)
                        // Reloads the main game list only when paidNES or paidSNES is true at the
                        // moment this block runs.
                        runOnUiThread {
                            // LOAD PAID GAMES
                            if (sharedPreference.getBoolean("paidNES", false) || sharedPreference.getBoolean("paidSNES", false)) {
                                mainActivity.loadGames()
                            }
                        }
                    }
                    else if (result == "NOTFOUND") {
                        // TRY MIGRATING THEIR PLAYER.IO ACCOUNT
                        webView.loadUrl("javascript:tryPlayerIOLogin();")
                    }
                    else if (result == "INVALID") {
                        webView.loadUrl("javascript:loginAccountInvalid();")
                    }
                    else {
                        webView.loadUrl("javascript:unknownError();")
                    }
                }
                else if (key == "migrateUserCompleted" && sharedPreference.getBoolean("migrateUserCompleted", false)) {
                    val result = sharedPreference.getString("migrateUserResponse", "")!!
                    if (result == "SUCCESS") {
                        newAccount = false
                        runOnUiThread {
                            if (!this.isFinishing) {
                                dialog.show()
                            }
                        }
                        database.updateUserData(false)
                    }
                    else {
                        // Unlike the create and login failures, this failure dismisses the dialog
                        // here, because migrateUser already showed it before sending the request.
                        dialog.dismiss()
                        webView.loadUrl("javascript:unknownError();")
                    }
                }
                // A plain if instead of else-if, so this check runs on every key change,
                // separately from the three request branches above.
                if (key == "userDataUpdateCompleted" && sharedPreference.getBoolean("userDataUpdateCompleted", false)) {
                    if (dialog.isShowing) {
                        runOnUiThread {
                            dialog.dismiss()
                        }
                    }
                    // Both outcomes call a page function and reload the page one second later; the
                    // reloaded page opens the account screen if userLoggedIn is true by then.
                    if (newAccount) {
                        webView.loadUrl("javascript:createAccountSuccess();")
                        Handler().postDelayed({loadProfile()}, 1000)
                    }
                    else {
                        webView.loadUrl("javascript:loginAccountSuccess();")
                        Handler().postDelayed({loadProfile()}, 1000)
                    }
                }
            }

    /**
     * The dialog, web view, title view and database must all exist before loadProfile runs. The
     * first profile load is posted 100 ms later, not run inline.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Logs, without crashing, any closeable resource that is garbage-collected without being
        // closed.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build())
        mainActivity = (application as UltimateNES).mainActivity
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        // From here on, every change to this preferences file goes through the listener, including
        // the results of account requests.
        sharedPreferences?.registerOnSharedPreferenceChangeListener(listener)
        determineScaleMetrics()
        configureHeader()
        configureWebView()
        database = Database(this)
        val handler = Handler()
        handler.postDelayed({
            loadProfile()
        }, 100)
    }

    fun isTablet(context: Context): Boolean {
        // Masks the size bits of screenLayout before the comparison, because the infix and binds
        // tighter than >=; both large and xlarge layouts therefore count as tablets.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @SuppressLint("RestrictedApi", "ClickableViewAccessibility")
    private fun determineScaleMetrics() {
        ipad = isTablet(this)
        phone = !isTablet(this)
        largeDevice = false
        scaleWidth = 420.0
        maxWidth = 420.0
        columns = 4
        tablet = ""
        //  calculate CSS scale (what zoom level font sizes are at)
        screenWidth = (resources.displayMetrics.widthPixels / resources.displayMetrics.density).toInt()
        val scaledDensity = resources.displayMetrics.scaledDensity
        // Traced examples: 2.75 truncates to 2 and stays 2, and 0.75 truncates to 0 and is raised
        // to 1. A value of 1.5 truncates to 1 and is bumped to 2 on a phone, but stays 1 on a
        // tablet. A value of 3.5 truncates to 3 and is then downgraded to 2. Without mac, the
        // result is therefore 1 or 2.
        cssScale = scaledDensity.toInt()
        if (cssScale < 1) {
            cssScale = 1
        }
        else if (cssScale > 3) {
            cssScale = 3
        }
        if (cssScale == 1 && phone && scaledDensity > 1) {
            // ROUND FRACTIONAL SCALES ABOVE 1 UP TO 2 ON PHONES
            cssScale = 2
        }
        if (cssScale == 3) {
            // DOWNGRADE 3 TO 2
            Log.d("JB", "CSS SCALE DOWNGRADED FROM 3 > 2")
            cssScale = 2
        }
        Log.d("JB", "CSS SCALE: " + cssScale)
        // This runs after all the clamping, so on mac the floored density is used without limits;
        // for example, 3.2 gives 3.
        if (mac) {
            // ON MAC USE THE FLOORED DENSITY
            cssScale = floor(scaledDensity.toDouble()).toInt()
        }
    }

    private fun configureHeader() {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        // Any value other than nes or snes leaves the header with the layout's default background.
        val systemPreference = sharedPreferences.getString("selectedSystem", "nes")!!
        topFrameLayout = findViewById<ConstraintLayout>(R.id.topFrameLayout)
        if (systemPreference == "nes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        }
        else if (systemPreference == "snes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.purple))
        }
        val closeImageView = findViewById<ImageView>(R.id.closeImageView)
        // Returning true consumes every touch event, so the icon never gets a click. Closing
        // happens on ACTION_UP, and a cancelled gesture leaves the alpha at .5.
        closeImageView.setOnTouchListener { _, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                closeImageView.alpha = .5f
            }
            else if (m.action == MotionEvent.ACTION_UP) {
                closeImageView.alpha = 1f
                dialog.dismiss()
                finish()
                overridePendingTransition(R.anim.stationary, R.anim.slide_in_bottom)
            }
            true
        }
        titleTextView = findViewById<TextView>(R.id.titleTextView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        webView = findViewById<WebView>(R.id.webView)
        webView.setBackgroundColor(Color.parseColor("#111111"))
        // JavaScript is needed both for the appInterface bridge and for the javascript: URLs this
        // class loads to call page functions.
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Fixed at 100 so the system font-size setting does not rescale the page text.
        webView.settings.textZoom = 100
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The page calls appInterface.postMessage. Bridge methods run off the UI thread, which is
        // why view changes from there are wrapped in runOnUiThread.
        webView.addJavascriptInterface(JSInterface(), "appInterface")
        // Content debugging is on only for debuggable builds; the infix and is applied to the
        // flags before the != comparison.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        webView.webViewClient = object: WebViewClient() {
            // Fades the view in and makes it visible whenever a page finishes loading.
            override fun onPageFinished(view: WebView?, url: String?) {
                view!!.startAnimation(AnimationUtils.loadAnimation(baseContext, R.anim.fade_in))
                view.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reads the selected system's profile.html asset, replaces its placeholder tokens, and loads
     * the result with that system's asset folder as the base URL, so relative resources resolve
     * inside that folder.
     */
    private fun loadProfile() {
        val sharedPreferences = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val systemPreference = sharedPreferences.getString("selectedSystem", "nes")!!
        // With the default system nes, this opens nes/profile.html.
        val profileStream = this.assets.open("${systemPreference}/profile.html")
        val profileByte = ByteArray(profileStream.available())
        profileStream.read(profileByte)
        profileStream.close()
        // The viewport is held between 400 and 500 dp. For example, 540 dp gives "500", 360 dp
        // gives "400", and 450 keeps "device-width".
        val viewportWidth = when {
            screenWidth > 500 -> "500"
            screenWidth < 400 -> "400"
            else -> "device-width"
        }
        // REPLACE ALL OF THE CUSTOM TAGS WITH VALUES
        var profileHtml = String(profileByte, Charsets.UTF_8).replace("{viewportWidth}", viewportWidth).replace("{styles}", "")
        // Signed-out users get an empty {scripts} token and the Welcome title, and the statistics
        // tokens stay unreplaced in the HTML.
        if (sharedPreferences.getBoolean("userLoggedIn", false)) {
            titleTextView.text = "My Account"
            // The injected script makes the page open its account screen when it loads.
            profileHtml = profileHtml.replace("{scripts}", "navigate('accountScreen');")
            val userEmail = sharedPreferences.getString("userEmail", "")
            profileHtml = profileHtml.replace("{userEmail}", userEmail!!)
            database.updateSharedData(true)
            database.updateUserData(true)
            val games = database.games("PROFILE-FORCE-ALL")
            var cartOwnedTotal = 0
            var manualOwnedTotal = 0
            var boxOwnedTotal = 0
            var completeOwnedTotal = 0
            var newOwnedTotal = 0
            var estimatedValue = 0.0
            var cartMostValuableOwned: String
            var completeMostValuableOwned: String
            var newMostValuableOwned: String
            var cartAverageOwned: String
            var completeAverageOwned: String
            var newAverageOwned: String
            var cart : List<String> = ArrayList()
            var complete : List<String> = ArrayList()
            var new : List<String> = ArrayList()
            for (game in games) {
                // HAS USER DATA
                if (!game.userDataCollection.isNullOrEmpty()) {
                    // CART
                    if (game.userDataCollection[0].loose >= 0) {
                        // Each category is summed only if the first row's value is zero or more; a
                        // negative first value skips that category for the game. Only positive row
                        // values are added, so rows with loose values 2, 0 and 1 add 3 to
                        // cartOwnedTotal.
                        for (row in game.userDataCollection) {
                            if (row.loose > 0) {
                                cartOwnedTotal += row.loose
                            }
                        }
                    }
                    // MANUAL
                    if (game.userDataCollection[0].manual >= 0) {
                        for (row in game.userDataCollection) {
                            if (row.manual > 0) {
                                manualOwnedTotal += row.manual
                            }
                        }
                    }
                    // BOX
                    if (game.userDataCollection[0].box >= 0) {
                        for (row in game.userDataCollection) {
                            if (row.box > 0) {
                                boxOwnedTotal += row.box
                            }
                        }
                    }
                    // COMPLETE
                    if (game.userDataCollection[0].complete >= 0) {
                        for (row in game.userDataCollection) {
                            if (row.complete > 0) {
                                completeOwnedTotal += row.complete
                            }
                        }
                    }
                    // NEW
                    if (game.userDataCollection[0].new >= 0) {
                        for (row in game.userDataCollection) {
                            if (row.new > 0) {
                                newOwnedTotal += row.new
                            }
                        }
                    }
                    // CALCULATE ESTIMATED VALUE
                    if (game.userDataCollection[0].loose >= 0) {
                        // The estimated value counts loose, complete and new copies at their
                        // matching prices, gated the same way; manual and box counts add nothing.
                        // For example, 2 loose at 10.0 plus 1 complete at 25.0 adds 45.0.
                        for (row in game.userDataCollection) {
                            if (row.loose > 0) {
                                estimatedValue += row.loose.toDouble() * game.priceLoose
                            }
                        }
                    }
                    if (game.userDataCollection[0].complete >= 0) {
                        for (row in game.userDataCollection) {
                            if (row.complete > 0) {
                                estimatedValue += row.complete.toDouble() * game.priceComplete
                            }
                        }
                    }
                    if (game.userDataCollection[0].new >= 0) {
                        for (row in game.userDataCollection) {
                            if (row.new > 0) {
                                estimatedValue += row.new.toDouble() * game.priceNew
                            }
                        }
                    }
                    // The ranking lists look only at the first row and add one title|price entry
                    // per game, however many copies are owned.
                    if (game.userDataCollection[0].loose > 0) {
                        cart += game.gameTitle + "|" + game.priceLoose.toString()
                    }
                    if (game.userDataCollection[0].complete > 0) {
                        complete += game.gameTitle + "|" + game.priceComplete.toString()
                    }
                    if (game.userDataCollection[0].new > 0) {
                        new += game.gameTitle + "|" + game.priceNew.toString()
                    }
                }
            }
            // US currency format for every money value, so 1234.5 becomes $1,234.50.
            val formatter = NumberFormat.getCurrencyInstance(Locale.US)
            formatter.maximumFractionDigits = 2
            if (cart.size > 0) {
                // The most valuable entry is the first after a descending price sort, and the
                // average is taken over entries, not copies. For example, A|10.0 and B|30.0 give B
                // • $30.00 and an average of $20.00. An empty list gives N/A for both, so no 0/0
                // average is ever formatted.
                val sorted = cart.sortedByDescending { it.split("|")[1].toDouble() }
                val valuable = sorted[0]
                cartMostValuableOwned = valuable.split("|")[0] + " • " + formatter.format(valuable.split("|")[1].toDouble())
                var cartSum = 0.0
                var otherCount = 0.0
                for (cartSort in sorted) {
                    cartSum += cartSort.split("|")[1].toDouble()
                    otherCount++
                }
                cartAverageOwned = formatter.format(cartSum / otherCount)
            }
            else {
                cartMostValuableOwned = "N/A"
                cartAverageOwned = "N/A"
            }
            if (complete.size > 0) {
                // Same ranking and averaging as the cart list, using complete prices.
                val sorted = complete.sortedByDescending { it.split("|")[1].toDouble() }
                val valuable = sorted[0]
                completeMostValuableOwned = valuable.split("|")[0] + " • " + formatter.format(valuable.split("|")[1].toDouble())
                var completeSum = 0.0
                var otherCount = 0.0
                for (completeSort in sorted) {
                    completeSum += completeSort.split("|")[1].toDouble()
                    otherCount++
                }
                completeAverageOwned = formatter.format(completeSum / otherCount)
            }
            else {
                completeMostValuableOwned = "N/A"
                completeAverageOwned = "N/A"
            }
            if (new.size > 0) {
                // Same ranking and averaging as the cart list, using new prices.
                val sorted = new.sortedByDescending { it.split("|")[1].toDouble() }
                val valuable = sorted[0]
                newMostValuableOwned = valuable.split("|")[0] + " • " + formatter.format(valuable.split("|")[1].toDouble())
                var newSum = 0.0
                var otherCount = 0.0
                for (newSort in sorted) {
                    newSum += newSort.split("|")[1].toDouble()
                    otherCount++
                }
                newAverageOwned = formatter.format(newSum / otherCount)
            }
            else {
                newMostValuableOwned = "N/A"
                newAverageOwned = "N/A"
            }
            // Every statistics token is filled, even when its value is zero or N/A.
            profileHtml = profileHtml.replace("{cartTotal}", cartOwnedTotal.toString())
                    .replace("{manualTotal}", manualOwnedTotal.toString())
                    .replace("{boxTotal}", boxOwnedTotal.toString())
                    .replace("{completeTotal}", completeOwnedTotal.toString())
                    .replace("{newTotal}", newOwnedTotal.toString())
                    .replace("{estimatedValue}", formatter.format(estimatedValue))
                    .replace("{cartMostValuableOwned}", cartMostValuableOwned)
                    .replace("{completeMostValuableOwned}", completeMostValuableOwned)
                    .replace("{newMostValuableOwned}", newMostValuableOwned)
                    .replace("{cartAverageOwned}", cartAverageOwned)
                    .replace("{completeAverageOwned}", completeAverageOwned)
                    .replace("{newAverageOwned}", newAverageOwned)
        }
        else {
            titleTextView.text = "Welcome"
            profileHtml = profileHtml.replace("{scripts}", "")
        }
        webView.loadDataWithBaseURL("file:///android_asset/${systemPreference}/", profileHtml, "text/html", "utf-8", null)
        // One second after the load, if startMigration is set, the page's migrateAccount function
        // receives the player name and password from the separate playerprefs file; missing values
        // become empty strings.
        Handler().postDelayed({
            val playerPreferences = this.getSharedPreferences("com.teldalia.ultimatenes.v2.playerprefs", Context.MODE_PRIVATE)
            if (sharedPreferences.getBoolean("startMigration", false)) {
                // ESCAPE FOR USE INSIDE A SINGLE-QUOTED JAVASCRIPT STRING
                val playerName = playerPreferences.getString("PlayerName", "")?.replace("\\", "\\\\")?.replace("'", "\\'")
                val password = playerPreferences.getString("PlayerPassword", "")?.replace("\\", "\\\\")?.replace("'", "\\'")
                webView.loadUrl("javascript:migrateAccount('" + playerName + "', '" + password + "');")
            }
        }, 1000)
    }

    /**
     * Base64.DEFAULT wraps long output and ends it with a newline.
     */
    fun String.toBase64(): String = Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.DEFAULT)

    /**
     * Turns the encoded username from the page into the plain address stored as userEmail.
     */
    fun String.fromBase64(): String = Base64.decode(this, Base64.DEFAULT).toString(Charsets.UTF_8)

    /**
     * Clearing startMigration stops later loadProfile calls from starting a migration. The decoded
     * email is stored, while the still-encoded username goes to Service together with the password
     * and the stored userId.
     */
    private fun loginUser(username: String, password: String) {
        val sharedPreference = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        with(sharedPreference.edit()) {
            putBoolean("startMigration", false)
            putBoolean("migrationDone", true)
            putString("userEmail", username.fromBase64())
            apply()
        }
        val service = Service(this)
        val user = User("", username, password, sharedPreference.getString("userId", "")!!)
        service.loginUser(user)
    }

    /**
     * Works like loginUser but leaves the migration flags unchanged; the outcome arrives through
     * createUserCompleted.
     */
    private fun createUser(username: String, password: String) {
        val sharedPreference = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        with(sharedPreference.edit()) {
            putString("userEmail", username.fromBase64())
            apply()
        }
        val service = Service(this)
        val user = User("", username, password, sharedPreference.getString("userId", "")!!)
        service.createUser(user)
    }

    /**
     * Shows the progress dialog first; the migrateUserCompleted branch dismisses it on failure,
     * and the later user data update hides it on success.
     */
    private fun migrateUser(username: String, password: String, keysString: String) {
        val sharedPreference = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        runOnUiThread {
            dialog.show()
        }
        val service = Service(this)
        val migration = MigrateUser("", 1, username, password, sharedPreference.getString("userId", "")!!, keysString)
        service.migrateUser(migration)
    }

    /**
     * The confirmation dialog is built on the UI thread because this method is reached from the
     * JavaScript bridge. Choosing Cancel matches no branch and does nothing.
     */
    private fun deleteUser() {
        runOnUiThread {
            val sharedPreference = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
            val dialogClickListener = DialogInterface.OnClickListener { _, which ->
                when (which){
                    DialogInterface.BUTTON_POSITIVE -> {
                        val id = sharedPreference.getString("userId", "")
                        val email = sharedPreference.getString("userEmail", "")
                        // The stored email is plain text, so it is encoded again to match the
                        // base64 usernames sent for login and create.
                        val base64Username = email!!.toBase64()
                        val user = User(id!!, base64Username, "", "")
                        Service(this).deleteUser(user)
                        with(sharedPreference.edit()) {
                            // Resets the game filter to allGames before filterChanged reloads the
                            // list and closes the screen.
                            putString("gameFilter", "allGames")
                            apply()
                        }
                        filterChanged()
                    }
                }
            }
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("Are you sure that you want to delete your account? All account information will be permanently deleted and you will be signed out.")
                    .setPositiveButton("Delete", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show()
        }
    }

    private fun filterChanged() {
        mainActivity.loadGames()
        // Closes the dialog and the activity 250 ms after the reload starts.
        Handler().postDelayed({
            dialog.dismiss()
            finish()
        }, 250)
    }

    private fun forgotPassword() {
        // HANDLE PASSWORD RESETS THROUGH WEBSITE
        val sharedPreference = this.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        // The selected system is passed to the reset page as a query parameter.
        val gameSystem = sharedPreference.getString("selectedSystem", "nes")!!
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.example/forgot-password/?requestId=YOUR_REQUEST_ID&system=${gameSystem}"))
        startActivity(browserIntent)
    }

    inner class JSInterface {
        @JavascriptInterface
        fun postMessage(message: String) {
            // Messages have the form Type|payload, and payload fields are split by %FIELDSEP%; for
            // example, LoginAccount|name%FIELDSEP%pass gives a username and a password. Unknown
            // types are ignored.
            val messageArray = message.split("|")
            val sharedPreference = this@ProfileActivity.getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
            if (messageArray[0] == "Screen") {
                val screenType = messageArray[1]
                // A screen name not in this list leaves the current title unchanged.
                runOnUiThread { when (screenType) {
                    "accountScreen" -> titleTextView.text = "My Account"
                    "welcomeScreen" -> titleTextView.text = "Welcome"
                    "createAccountScreen" -> titleTextView.text = "New Account"
                    "signInScreen" -> titleTextView.text = "Sign In"
                } }
            }
            else if (messageArray[0] == "CreateAccount") {
                val valueArray = messageArray[1].split("%FIELDSEP%")
                val username = valueArray[0]
                val password = valueArray[1]
                createUser(username, password)
            }
            else if (messageArray[0] == "LoginAccount") {
                val valueArray = messageArray[1].split("%FIELDSEP%")
                val username = valueArray[0]
                val password = valueArray[1]
                // loginUser sets these same flags again before sending the request.
                with(sharedPreference.edit()) {
                    putBoolean("startMigration", false)
                    putBoolean("migrationDone", true)
                    apply()
                }
                loginUser(username, password)
            }
            else if (messageArray[0] == "DeleteAccount") {
                deleteUser()
            }
            else if (messageArray[0] == "MigrateAccount") {
                val valueArray = messageArray[1].split("%FIELDSEP%")
                val username = valueArray[0]
                val password = valueArray[1]
                val keysString = valueArray[2]
                // MigrateAccount carries a third field, the keys string, which is passed through
                // unchanged; the migration starts 100 ms after the message arrives.
                Handler().postDelayed({
                    migrateUser(username, password, keysString)
                }, 100)
            }
            else if (messageArray[0] == "ForgotPassword") {
                forgotPassword()
            }
        }
    }
}
