/*
 * Shows the detail page for one game in a WebView by filling an HTML template from the selected
 * system's assets with rows read from Database, then loading the result. onCreate sets up the
 * header, the scale metrics and the WebView before the first loadGame, because loadGame reads
 * titleTextView, webView, screenWidth and cssScale. Each loadGame hides the view, saves the scroll
 * offset, replaces every {placeholder} in the template and loads the page; onPageFinished fades it
 * in and restores the offset. The header arrows step through the persisted gameIds list, and the
 * page's region tabs reload the same game for another region; both paths go through loadGame.
 * Messages from the page arrive through JSInterface, which stores section open flags or sends
 * collection, playstate and rating changes to Service, while a preference listener shows and hides
 * a progress dialog during background data updates.
 */
package com.teldalia.ultimatenes

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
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
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.GameRegion
import com.teldalia.ultimatenes.models.GameVariant
import com.teldalia.ultimatenes.models.Playstate
import com.teldalia.ultimatenes.models.Rating
import com.teldalia.ultimatenes.shared.Database
import com.teldalia.ultimatenes.shared.Service
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import java.net.URLEncoder
import java.text.NumberFormat
import java.util.Locale

/**
 * Keeps layout metrics, the arrow navigation list and WebView state between loads; work runs on
 * the main thread except JSInterface callbacks, which the WebView makes on its own thread.
 */
class GameActivity : AppCompatActivity() {

    /**
     * Set from isTablet in determineScaleMetrics; phone is always the opposite of ipad and gates
     * the cssScale bump for phones.
     */
    var ipad = false
    var phone = true
    var largeDevice = false
    val mac = false
    var scaleWidth = 420.0
    var maxWidth = 420.0
    var columns = 4
    var tablet = ""
    /**
     * Selects the 1x or 2x background images written into the styles placeholder;
     * determineScaleMetrics leaves it at 1 or 2.
     */
    var cssScale = 1
    /**
     * Display width divided by scaledDensity, filled by determineScaleMetrics before loadGame,
     * which uses it to choose the page viewport.
     */
    var screenWidth = 0
    /**
     * Order the header arrows walk, read once in onCreate from the semicolon-separated gameIds
     * preference with empty pieces dropped, so 12;;40; gives the two ids 12 and 40.
     */
    var gameIds:List<String> = emptyList()
    /**
     * Position of the shown game in gameIds, or -1 when selectedGameId is not in the list; from -1
     * the left arrow wraps to the last game and the right arrow moves to the first.
     */
    var currentIndex = 0
    /**
     * Scroll offset captured at the start of loadGame and restored in onPageFinished, so a region
     * switch or an arrow step keeps the reader's place on the page.
     */
    var scrollPosition = 0
    /**
     * URL-encoded title followed by the encoded search params, set by loadGame and appended to the
     * search URLs built in amazon and eBay; it stays empty until the first load.
     */
    var gameTitleEncoded = ""
    private var database: Database? = null
    /**
     * Non-cancellable progress dialog that onPreferenceChanged shows while the API update runs and
     * dismisses once the updates finish.
     */
    private var dialog: ProgressDialog? = null
    private lateinit var topFrameLayout: ConstraintLayout
    private lateinit var titleTextView:TextView
    private lateinit var webView: WebView

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; an inline
     * lambda could be collected and stop receiving changes. The same instance must be passed to
     * unregister in onDestroy.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        onPreferenceChanged( this, sharedPreferences, key )
    }

    /**
     * The call order matters: configureHeader, determineScaleMetrics and configureWebView
     * initialise titleTextView, webView, screenWidth and cssScale, and database must exist, all
     * before loadGame reads them. The first game comes from selectedGameId with region 0, which
     * loadGame treats as the game's own region. ratingPrompt runs once per creation and so counts
     * toward the review prompt.
     */
    public override fun onCreate( savedInstanceState: Bundle? ) {

        super.onCreate( savedInstanceState )
        setContentView( R.layout.activity_game )

        val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
        preferences?.registerOnSharedPreferenceChangeListener( listener )
        dialog = ProgressDialog( this )
        dialog!!.setCancelable( false )
        dialog!!.setCanceledOnTouchOutside( false )
        determineScaleMetrics()
        configureHeader()
        configureWebView()
        // With no stored value the default splits to a single empty piece that the filter removes,
        // leaving gameIds empty.
        gameIds = preferences?.getString( "gameIds", "" )!!.split( ";" ).filter { it != "" }
        // indexOf gives -1 when the selected game is not in gameIds; the arrow handlers in
        // configureHeader handle that value by wrapping.
        currentIndex = gameIds.indexOf( preferences.getString( "selectedGameId", "" )!! )
        database = Database( this )
        loadGame( preferences.getString( "selectedGameId", "" )!!, 0 )
        ratingPrompt()
    }

    /**
     * Unregisters the field listener so that preference changes made after the activity is gone no
     * longer reach its dialog or database.
     */
    override fun onDestroy() {

        getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE ).unregisterOnSharedPreferenceChangeListener( listener )
        super.onDestroy()
    }

    /**
     * Reacts to three preference transitions from the background update. apiUpdateCompleted
     * turning false shows the dialog. Turning true either starts the user-data update, when
     * userDataUpdateCompleted is still false, or dismisses the dialog. userDataUpdateCompleted
     * turning true dismisses the dialog and runs ratingPrompt. Values are read again from the app
     * preferences rather than from the callback's argument, and dialog calls go through
     * runOnUiThread so they run on the main thread.
     */
    private fun onPreferenceChanged( activity: GameActivity, preferences: SharedPreferences, key: String? ) {

        val appPreferences = activity.getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )

        if( key == "apiUpdateCompleted" && appPreferences.getBoolean( "apiUpdateCompleted", false ) == false ) {
            activity.runOnUiThread {
                // The dialog is not shown once the activity is finishing.
                if( activity.isFinishing == false ) {
                    activity.dialog!!.show()
                }
            }
        }
        else if( key == "apiUpdateCompleted" && appPreferences.getBoolean( "apiUpdateCompleted", false ) == true ) {

            if( appPreferences.getBoolean( "userDataUpdateCompleted", false ) == false ) {

                // Starts the user-data update; its completion arrives later as the
                // userDataUpdateCompleted branch below, which closes the dialog.
                activity.database!!.updateUserData( false )
            }
            else {

                // Both outcomes of apiCallError close the dialog, and only a dialog that is
                // already showing is touched.
                if( appPreferences.getBoolean( "apiCallError", false ) == true ) {
                    if( activity.dialog!!.isShowing ) {
                        activity.runOnUiThread {
                            activity.dialog!!.dismiss()
                        }
                    }
                }
                else {
                    if( activity.dialog!!.isShowing ) {
                        activity.runOnUiThread {

                            activity.dialog!!.dismiss()
                        }
                    }
                }
            }
        }
        else if( key == "userDataUpdateCompleted" && appPreferences.getBoolean( "userDataUpdateCompleted", false ) == true ) {

            // ratingPrompt is reached here only when the dialog was showing, so an update that ran
            // without the dialog does not count toward the review prompt.
            if( activity.dialog!!.isShowing ) {
                activity.runOnUiThread {

                    activity.dialog!!.dismiss()
                    activity.ratingPrompt()
                }
            }
        }
    }

    /**
     * Increments a persisted counter on each call and starts the in-app review flow only when the
     * counter reaches exactly 4, so the fifth and later calls never prompt. Example: a stored 3
     * becomes 4, is saved, and the review request is made. The request is asynchronous; the flow
     * launches only if the task succeeds, and a failed task is ignored.
     */
    private fun ratingPrompt() {

        var processCompletedCount = 0
        val sharedPreferences = getSharedPreferences( "com.teldalia.ultimatenes", MODE_PRIVATE )

        processCompletedCount = sharedPreferences.getInt( "processCompletedCountKey", 0 ) + 1

        val editor = sharedPreferences.edit()
        editor.putInt( "processCompletedCountKey", processCompletedCount )
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // call already reads the new count.
        editor.apply()

        if( processCompletedCount == 4 ) {

            val manager = ReviewManagerFactory.create( this )
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->

                if( task.isSuccessful ) {

                    val reviewInfo: ReviewInfo = task.result
                    // launchReviewFlow needs this activity and the ReviewInfo from the successful
                    // task; the review library may still decide not to show the dialog.
                    val flow = manager.launchReviewFlow( this, reviewInfo )
                    flow.addOnCompleteListener { _ ->
                        // The API does not report whether a review was left, so nothing follows here.
                    }
                }
            }
        }
    }

    /**
     * Builds the whole page for gameId by reading game.html from the selected system's asset
     * folder, replacing each {name} placeholder with text or HTML built from Database rows, and
     * loading the result into webView. Region 0, or the game's own region, shows the default
     * release plus that region's variants; any other region id shows only that region's variants.
     * Several values travel as parallel lists with a | after every entry, in the same order as
     * variantIds, so entry i of titles, dates and publishers describes the same cart. Replacing a
     * placeholder the template lacks changes nothing.
     */
    private fun loadGame( gameId: String, gameRegionId: Int ) {

        // The |-terminated lists and HTML fragments below start empty and are filled in order; the
        // rating type and max default to a five-star scale.
        var viewport = "device-width"
        var defaultRegionId = 0
        var regionsSelectedId = 0
        var variantIds = ""
        var dates = ""
        var publishers = ""
        var titles = ""
        var gameReleaseDates = ""
        var expandedReleaseDates = ""
        var cartDots = "false"
        var tipsCodesLogoStyles = ""
        var tipsRow = ""
        var codesRow = ""
        var boxHeight = 372
        var boxMarginTop = 0
        var boxStyles = ""
        var mediaRow = ""
        var screenStyles = ""
        var gameReview = ""
        var regionTabs = ""
        var expandedPublishers = ""
        var looseValue = ""
        var manualValue = ""
        var boxValue = ""
        var completeValue = ""
        var newValue = ""
        var notesValue = ""
        var looseTotals = ""
        var manualTotals = ""
        var boxTotals = ""
        var completeTotals = ""
        var newTotals = ""
        var notesTotals = ""
        var hiddenElements = ""
        var ratingType = "stars"
        var ratingMax = "5"
        var userRatingType = "stars"
        var userRatingMax = "5"

        // The view stays hidden until onPageFinished fades the new page in, so the old page is not
        // seen while the template is rebuilt; scrollY is captured first so it can be restored
        // after the load.
        webView.setVisibility( View.INVISIBLE )
        this.scrollPosition = webView.scrollY

        val preferences = getSharedPreferences("com.teldalia.ultimatenes", MODE_PRIVATE )
        val selectedSystem = preferences.getString( "selectedSystem", "nes" )!!
        // The template path depends on the system, for example nes/game.html when selectedSystem
        // is nes; use closes the reader after reading the whole text.
        var gameHtml = this.assets.open( selectedSystem + "/game.html" ).bufferedReader().use { it.readText() }
        val specifiedGame = database!!.gameWithGameId( gameId )

        // defaultRegionId is 0 whenever the request is for the game's own region or for region 0.
        // Example: for a game of region 1, asking for region 1 or 0 gives 0, and asking for region
        // 3 gives 3.
        if( gameRegionId == specifiedGame.gameRegionId ) {
            defaultRegionId = 0
        }
        else {
            defaultRegionId = gameRegionId
        }

        // Kept for the search buttons; title and search params are encoded separately and joined
        // with nothing between them.
        gameTitleEncoded = URLEncoder.encode( specifiedGame.gameTitle, "UTF-8" ) + URLEncoder.encode( specifiedGame.gameSearchParams, "UTF-8" )
        database!!.updateSharedData( true )
        database!!.updateUserData( true )
        val sharedData = database!!.sharedDataWithGameId( specifiedGame.gameId )
        val userDataCollection = database!!.userDataCollectionWithGameId( specifiedGame.gameId )
        val userDataPlaystate = database!!.userDataPlaystateWithGameId( specifiedGame.gameId )
        val userDataRatings = database!!.userDataRatingsWithGameId( specifiedGame.gameId )

        // Below 400 the viewport is forced to 400, above 500 it is forced to 500, and from 400 to
        // 500 it stays device-width. Example: screenWidth 360 gives 400, and 600 gives 500.
        if( screenWidth < 400 ) {
            viewport = "400"
        }

        if( screenWidth > 500 ) {
            viewport = "500"
        }

        gameHtml = gameHtml.replace( "{viewportWidth}", viewport )
        // cssScale selects the image variant, so a scale of 2 loads stars-bg-2x.png; the cart
        // background image is named after gameId.
        gameHtml = gameHtml.replace( "{styles}", ".top { background-image: url('img/shared/stars-bg-" + cssScale + "x.png') !important; } .cart { background-image: url('img/game/" + gameId + ".webp') !important;} .tips-codes { background-image: url('img/shared/classified-bg-" + cssScale + "x.png') !important; }" )

        // Region tabs list the game's own region first, then each further region in the order its
        // first variant appears. The inner loop skips regions already in the list, so two variants
        // of the same region add only one tab.
        val regionTabsArray: MutableList<GameRegion> = mutableListOf<GameRegion>()
        val defaultRegion = database!!.gameRegionWithGameRegionId( specifiedGame.gameRegionId )
        regionTabsArray.add( defaultRegion )
        gameHtml = gameHtml.replace( "{defaultRegionName}", regionTabsArray.get(0).gameRegionName )

        val gameVariants:List<GameVariant> = database!!.gameVariantsWithGameId( specifiedGame.gameId )
        for( variant in gameVariants ) {

            var currentRegionContained = false

            for( region in regionTabsArray ) {

                if( region.gameRegionId == variant.gameRegionId ) {
                    currentRegionContained = true
                }
            }

            if( currentRegionContained == false ) {

                val region = database!!.gameRegionWithGameRegionId( variant.gameRegionId )
                regionTabsArray.add( region )
            }
        }

        // regionsSelectedId is both the highlighted tab and the region whose variants are listed;
        // a defaultRegionId of 0 maps back to the game's own region.
        if( defaultRegionId == 0 ) {
            regionsSelectedId = specifiedGame.gameRegionId
        }
        else {
            regionsSelectedId = gameRegionId
        }

        for( region in regionTabsArray ) {

            var style = ""
            val regionName = database!!.gameRegionWithGameRegionId( region.gameRegionId ).gameRegionName

            if( region.gameRegionId == regionsSelectedId ) {
                style = " region-selected"
            }

            // Each tab passes its region id to the page's selectRegion function; a Region message
            // from the page reaches regionSelected through JSInterface and reloads the game with
            // that id.
            regionTabs += "<div onclick=\"selectRegion(" + region.gameRegionId + ");\" class=\"region" + style + "\">" + regionName + "</div>"
        }

        gameHtml = gameHtml.replace( "{gameRegions}", regionTabs )
        gameHtml = gameHtml.replace( "{gameId}", specifiedGame.gameId.toString() )

        // The default release's cart and list entries are added only when the default region is
        // shown; its variant id is 0, which the collection code below relies on to find its slot.
        var carts = if (gameRegionId == 0 || gameRegionId == specifiedGame.gameRegionId) "<div class=\"cart\"></div>" else ""

        if( gameRegionId == 0 || gameRegionId == specifiedGame.gameRegionId ) {

            variantIds += "0|"
            titles += specifiedGame.gameTitle + "|"
            dates += specifiedGame.gameReleaseDateYear.toString() + "|"
            gameReleaseDates += specifiedGame.gameReleaseDateMonth.toString() + "|"
            publishers += specifiedGame.gamePublisherIds + "|"
        }

        // variantCount starts at 1 when the default cart is present. Example: the default region
        // with two variants reaches 3 and turns cartDots on, while another region with one variant
        // stays at 1 and leaves cartDots false.
        var variantCount = if (gameRegionId == 0 || gameRegionId == specifiedGame.gameRegionId) 1 else 0
        // Only variants of the selected region are listed. A variant field that is empty or 0
        // falls back to the game's own title, year, month or publishers, so every list gains
        // exactly one entry per variant and the lists stay aligned.
        val gameVariantsForGameRegionId:List<GameVariant> = database!!.gameVariantsWithGameIdGameRegionId( specifiedGame.gameId, regionsSelectedId )

        for( variant in gameVariantsForGameRegionId ) {

            if( variant.gameVariantTitle != "" ) {
                titles += variant.gameVariantTitle + "|"
            }
            else {
                titles += specifiedGame.gameTitle + "|"
            }

            if( variant.gameVariantReleaseDateYear != 0 ) {
                dates += variant.gameVariantReleaseDateYear.toString() + "|"
            }
            else {
                dates += specifiedGame.gameReleaseDateYear.toString() + "|"
            }

            if( variant.gameVariantReleaseDateMonth != 0 ) {
                gameReleaseDates += variant.gameVariantReleaseDateMonth.toString() + "|"
            }
            else {
                gameReleaseDates += specifiedGame.gameReleaseDateMonth.toString() + "|"
            }

            if( variant.gamePublisherIds != "" ) {
                publishers += variant.gamePublisherIds + "|"
            }
            else {
                publishers += specifiedGame.gamePublisherIds + "|"
            }

            variantIds += variant.gameVariantId.toString() + "|"
            carts += "<div class=\"cart cart-index-" + variant.gameVariantCartIndex + "\"></div>"
            variantCount += 1

            // dots are only shown when more than one cart is available
            if( variantCount > 1 ) {
                cartDots = "true"
            }
        }

        gameHtml = gameHtml.replace( "{gameVariantIds}", variantIds ).replace( "{carts}", carts ).replace( "{cartDots}", cartDots )
        // The first title fills both the page heading and the native title bar; when no cart was
        // listed, titles is empty and the heading is empty too.
        val defaultTitle = titles.split( "|" ).get( 0 )
        gameHtml = gameHtml.replace( "{gameTitle}", defaultTitle ).replace( "{gameTitles}", titles )
        titleTextView.setText( defaultTitle )

        var releaseDatesIndex = 0
        // Each month number becomes a month name followed by the year at the same index of dates:
        // month 3 with year 1988 gives March 1988, and month 0 gives just 1988. A month outside 0
        // to 12 adds no entry. The filter only removes the empty piece after the trailing |.
        for (date in gameReleaseDates.split("|").filter{it!=""}) {

            when( date.toInt() ) {
                1 -> expandedReleaseDates += "January " + dates.split("|").get(releaseDatesIndex) + "|"
                2 -> expandedReleaseDates += "February " + dates.split("|").get(releaseDatesIndex) + "|"
                3 -> expandedReleaseDates += "March " + dates.split("|").get(releaseDatesIndex) + "|"
                4 -> expandedReleaseDates += "April " + dates.split("|").get(releaseDatesIndex) + "|"
                5 -> expandedReleaseDates += "May " + dates.split("|").get(releaseDatesIndex) + "|"
                6 -> expandedReleaseDates += "June " + dates.split("|").get(releaseDatesIndex) + "|"
                7 -> expandedReleaseDates += "July " + dates.split("|").get(releaseDatesIndex) + "|"
                8 -> expandedReleaseDates += "August " + dates.split("|").get(releaseDatesIndex) + "|"
                9 -> expandedReleaseDates += "September " + dates.split("|").get(releaseDatesIndex) + "|"
                10 -> expandedReleaseDates += "October " + dates.split("|").get(releaseDatesIndex) + "|"
                11 -> expandedReleaseDates += "November " + dates.split("|").get(releaseDatesIndex) + "|"
                12 -> expandedReleaseDates += "December " + dates.split("|").get(releaseDatesIndex) + "|"
                0 -> expandedReleaseDates += dates.split("|").get(releaseDatesIndex) + "|"
            }

            releaseDatesIndex += 1
        }

        // The page's main date is the first entry; the full list is passed to the page as well.
        gameHtml = gameHtml.replace("{gameReleaseDate}", expandedReleaseDates.split("|").get(0))
        gameHtml = gameHtml.replace("{expandedReleaseDates}", expandedReleaseDates)

        // A game rating of 0 is shown as one bomb out of one rather than as zero stars. The
        // community rating from sharedData gets the same treatment, and a negative community
        // rating falls back to the game rating together with its type and max. The user's own
        // rating is the first ratings row, or 0.0 when there is none.
        if (specifiedGame.gameRating >= 0 ) {

            if (specifiedGame.gameRating == 0.0) {
                gameHtml = gameHtml.replace("{gameRating}", "1.0")
                ratingType = "bomb"
                ratingMax = "1"
            } else {
                gameHtml = gameHtml.replace("{gameRating}", specifiedGame.gameRating.toString())
            }

            if (sharedData.userRating >= 0.0) {

                if (sharedData.userRating == 0.0) {
                    gameHtml = gameHtml.replace("{gameUserRating}", "1.0")
                    userRatingMax = "1"
                    userRatingType = "bomb"
                } else {
                    gameHtml = gameHtml.replace("{gameUserRating}", sharedData.userRating.toString())
                }
            }
            else {
                gameHtml = gameHtml.replace("{gameUserRating}", specifiedGame.gameRating.toString())
                userRatingType = ratingType
                userRatingMax = ratingMax
            }

            if( userDataRatings != null && userDataRatings.size > 0 ) {
                gameHtml = gameHtml.replace( "{userRating}", userDataRatings.get(0).value.toString() )
            }
            else {
                gameHtml = gameHtml.replace( "{userRating}", "0.0" )
            }
        }
        else if (specifiedGame.gameRating < 0.0 ) {

            if (viewport == "400") {
                hiddenElements += "document.getElementById('rating-top').remove();document.getElementById('rating-row').remove();document.getElementById('top').style.height = '340px';"
            }
            else {
                hiddenElements += "document.getElementById('rating-top').remove();document.getElementById('rating-row').remove();"
            }

            ratingType = "stars"
        }

        // Sections left open are reopened on every load, including arrow steps and region
        // switches: JSInterface stores these flags from the page's open messages, and the matching
        // toggle calls run with false from hiddenElements.
        if (preferences.getBoolean( "gameCollectionOpen", false ) == true ) {
            hiddenElements += "toggleCollection(false);"
        }
        if( preferences.getBoolean( "gameTipsCodesOpen", false ) == true ) {
            hiddenElements += "toggleTipsCodes(false);"
        }
        if( preferences.getBoolean( "gameGameGenieOpen", false ) == true ) {
            hiddenElements += "toggleGameGenie(false);"
        }
        if( preferences.getBoolean( "gameReviewOpen", false ) == true ) {
            hiddenElements += "toggleReview(false);"
        }

        gameHtml = gameHtml.replace("{ratingType}", ratingType).replace("{ratingMax}", ratingMax).replace("{userRatingType}", userRatingType).replace("{userRatingMax}", userRatingMax)

        val tips = database!!.gameTipsWithGameId( specifiedGame.gameId )
        val tipsCount = tips.size
        val codes = database!!.gameCodesWithGameId( specifiedGame.gameId )
        val codesCount = codes.size
        var tipsCodesRowHTML = ""

        // The tips and codes summary row appears only when there is at least one tip or one code;
        // the logo position uses the same sheet arithmetic as the screenshots further down.
        if( tipsCount + codesCount > 0 ) {

            // Ten entries fill one sheet. Example: gameSheetId 1 with gameSheetIndex 0 gives 0.1 +
            // 1 = 1.1, so sheet 1 and row 1; index 9 gives 2.0, which the zero-row rule below
            // turns into sheet 1 row 10. gameSheetId 2 with index 0 gives 11.1, so each sheet id
            // spans ten sheet numbers.
            var logoSheet = (((specifiedGame.gameSheetId - 1) * 100) + (specifiedGame.gameSheetIndex + 1)).toFloat() / 10 + 1
            var logoSheetString = logoSheet.toString().split( "." ).get(0)
            var logoRow = logoSheet.toString().split( "." ).get(1)
            // A decimal part of 0 means the tenth row of the previous sheet.
            if( logoRow == "0" ) {
                logoSheetString = (logoSheetString.toInt() - 1).toString()
                logoRow = "10"
            }

            tipsCodesLogoStyles = "<div class=\"tips-codes-logo-sheet tips-codes-logo-sheet" + logoSheetString + " tips-codes-logo-row" + logoRow + " tips-codes-logo\"></div>"

            var tipsLabel = "Tip"
            var codesLabel = "Code"

            // Labels are singular for one item and plural for more, and they are joined with a
            // bullet when both kinds exist, for example 2 Tips • 1 Code.
            if( tipsCount > 1 ) {
                tipsLabel = "Tips"
            }

            if( codesCount > 1 ) {
                codesLabel = "Codes"
            }

            var label = ""

            if( tipsCount > 0 && codesCount > 0 ) {
                label = tipsCount.toString() + " " + tipsLabel + " \u2022 " + codesCount.toString() + " " + codesLabel
            }
            else if( tipsCount > 0 && codesCount == 0 ) {
                label = tipsCount.toString() + " " + tipsLabel
            }
            else if( tipsCount == 0 && codesCount > 0 ) {
                label = codesCount.toString() + " " + codesLabel
            }

            tipsCodesRowHTML = "<div id=\"tipsCodesRow\" class=\"row\"><div class=\"label\">Tips / Codes</div><div class=\"value link\" onclick=\"toggleTipsCodes(true);\">" + label + "<div class=\"chevron-down\" id=\"tips-codes-chevron\"></div></div></div>"
        }

        // Each #n# marker in a tip, for n from 1 to 20, becomes a background-image style for
        // img/tips/<tipId>-n.png. The # on both sides keeps #1# from matching inside #10#. Markers
        // above 20 stay as plain text, and a doubled break becomes a break div.
        for( tip in tips ) {

            var newText = tip.gameTipText

            // #n# markers become inline image styles
            newText = newText.replace( "#1#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-1.png');\"" )
            newText = newText.replace( "#2#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-2.png');\"" )
            newText = newText.replace( "#3#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-3.png');\"" )
            newText = newText.replace( "#4#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-4.png');\"" )
            newText = newText.replace( "#5#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-5.png');\"" )
            newText = newText.replace( "#6#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-6.png');\"" )
            newText = newText.replace( "#7#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-7.png');\"" )
            newText = newText.replace( "#8#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-8.png');\"" )
            newText = newText.replace( "#9#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-9.png');\"" )
            newText = newText.replace( "#10#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-10.png');\"" )
            newText = newText.replace( "#11#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-11.png');\"" )
            newText = newText.replace( "#12#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-12.png');\"" )
            newText = newText.replace( "#13#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-13.png');\"" )
            newText = newText.replace( "#14#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-14.png');\"" )
            newText = newText.replace( "#15#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-15.png');\"" )
            newText = newText.replace( "#16#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-16.png');\"" )
            newText = newText.replace( "#17#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-17.png');\"" )
            newText = newText.replace( "#18#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-18.png');\"" )
            newText = newText.replace( "#19#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-19.png');\"" )
            newText = newText.replace( "#20#", "style=\"background-image:url('img/tips/" + tip.gameTipId + "-20.png');\"" )
            newText = newText.replace( "<br/><br/>", "<div class=\"break\"></div>" )

            tipsRow += "<div class=\"tips-codes-title\">" + tip.gameTipTitle + "</div><div class=\"tips-codes-text\">" + newText + "</div>"
        }

        // Codes go through the same marker and break rewriting as tips, with their images under
        // img/codes.
        for( code in codes ) {

            var newText = code.gameCodeText

            newText = newText.replace( "#1#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-1.png');\"" )
            newText = newText.replace( "#2#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-2.png');\"" )
            newText = newText.replace( "#3#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-3.png');\"" )
            newText = newText.replace( "#4#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-4.png');\"" )
            newText = newText.replace( "#5#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-5.png');\"" )
            newText = newText.replace( "#6#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-6.png');\"" )
            newText = newText.replace( "#7#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-7.png');\"" )
            newText = newText.replace( "#8#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-8.png');\"" )
            newText = newText.replace( "#9#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-9.png');\"" )
            newText = newText.replace( "#10#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-10.png');\"" )
            newText = newText.replace( "#11#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-11.png');\"" )
            newText = newText.replace( "#12#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-12.png');\"" )
            newText = newText.replace( "#13#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-13.png');\"" )
            newText = newText.replace( "#14#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-14.png');\"" )
            newText = newText.replace( "#15#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-15.png');\"" )
            newText = newText.replace( "#16#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-16.png');\"" )
            newText = newText.replace( "#17#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-17.png');\"" )
            newText = newText.replace( "#18#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-18.png');\"" )
            newText = newText.replace( "#19#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-19.png');\"" )
            newText = newText.replace( "#20#", "style=\"background-image:url('img/codes/" + code.gameCodeId + "-20.png');\"" )
            newText = newText.replace( "<br/><br/>", "<div class=\"break\"></div>" )

            codesRow += "<div class=\"tips-codes-title\">" + code.gameCodeTitle + "</div><div class=\"tips-codes-text\">" + newText + "</div>"
        }

        gameHtml = gameHtml.replace("{gameTipsCodes}", tipsCodesRowHTML).replace("{gameTipsCodesLogo}", tipsCodesLogoStyles)

        // Each heading is hidden with display:none when its list is empty.
        if( tipsRow != "" ) {
            gameHtml = gameHtml.replace( "{gameTipsHeading}", "display:block;" )
        }
        else {
            gameHtml = gameHtml.replace( "{gameTipsHeading}", "display:none;" )
        }

        gameHtml = gameHtml.replace("{gameTips}", tipsRow)

        if( codesRow != "" ) {
            gameHtml = gameHtml.replace( "{gameCodesHeading}", "display:block;" )
        }
        else {
            gameHtml = gameHtml.replace( "{gameCodesHeading}", "display:none;" )
        }

        gameHtml = gameHtml.replace("{gameCodes}", codesRow)

        val gameGenieCodes = database!!.gameGenieCodesWithGameId( specifiedGame.gameId )
        val genieCount = gameGenieCodes.size
        var genieRow = ""
        var genieCodes = ""

        // The Game Genie row uses the same singular and plural rule and is left empty when the
        // game has no codes.
        if( genieCount > 0 ) {

            var codesLabel = "Code"
            if( genieCount > 1 ) {
                codesLabel = "Codes"
            }

            genieRow = "<div id=\"gameGenieRow\" class=\"row\"><div class=\"label\">Game Genie Codes</div><div class=\"value link\" onclick=\"toggleGameGenie(true);\">" + genieCount.toString() + " " + codesLabel + "<div class=\"chevron-down\" id=\"game-genie-chevron\"></div></div></div>"
        }

        for( code in gameGenieCodes ) {

                // Breaking a combined code at each " + " puts every part on its own line inside
                // the table cell.
                val newCode = code.gameGenieCodeCode.replace(" + ", "+<br/>")

                // Each code becomes one table row holding the code, its title and a category icon
                // class.
                genieCodes += "<tr><td>" + newCode + "</td><td>" + code.gameGenieCodeTitle + "</td><td><div class=\"game-genie-code-sheet game-genie-code-" + code.gameGenieCodeCategoryId + "\"></div></td></tr>"
        }

        gameHtml = gameHtml.replace("{gameGenieCodeRow}", genieRow)
        gameHtml = gameHtml.replace("{gameGenieCodesContent}", genieCodes)

        gameHtml = gameHtml.replace("{gameReviewer}", database!!.reviewerWithReviewerId( specifiedGame.reviewerId ).reviewerName )
        // Review newlines become <br/> so the paragraph breaks survive in the HTML.
        gameReview = specifiedGame.gameReview.replace( "\n", "<br/>" )
        gameHtml = gameHtml.replace("{gameReview}", gameReview )
        gameHtml = gameHtml.replace("{gamePlayerMode}", database!!.gamePlayerModeWithGamePlayerModeId( specifiedGame.gamePlayerModeId ).gamePlayerModeName )

        // Publishers follow the per-cart list: each |-entry holds semicolon ids that become
        // comma-joined names. Example: 3;7|5| gives the names of 3 and 7, then the name of 5, each
        // entry ending in |. dropLast(2) removes the final comma and space.
        for( publisher in publishers.split("|").filter{it!=""} ) {

            var extraRow = ""

            for( publisherId in publisher.split(";").filter{it!=""} ) {

                val publisher = database!!.gamePublisherWithGamePublisherId( publisherId.toInt() )
                extraRow += publisher.gamePublisherName + ", "
            }

            expandedPublishers += extraRow.dropLast(2) + "|"
        }

        var developers = ""
        // Developer names are joined with commas. Once the running string passes 30 characters,
        // three specific names are replaced by short forms, and the check repeats after every
        // append, so names added later are shortened as well.
        for( developerId in specifiedGame.gameDeveloperIds.split(";").filter{it!=""} ) {

            val developer = database!!.gameDeveloperWithGameDeveloperId( developerId.toInt() )
            developers += developer.gameDeveloperName + ", "

            if( developers.length > 30 ) {
                developers = developers.replace("Quellmark", "Q.").replace("Vosk", "V.").replace("Tandrelli", "T.")
            }
        }

        // {gamePublisher} is the first name of the first cart's publishers, and {gamePublishers}
        // is that cart's whole entry.
        gameHtml = gameHtml.replace("{gamePublisher}", expandedPublishers.split("|").get(0).split(", ").get(0))
        gameHtml = gameHtml.replace("{gamePublishers}", expandedPublishers.split("|").get(0))
        gameHtml = gameHtml.replace("{expandedPublishers}", expandedPublishers)
        gameHtml = gameHtml.replace("{gameDevelopers}", developers.dropLast(2))

        // The Ported By row is written only when port developer ids exist; otherwise the
        // placeholder is cleared.
        if( specifiedGame.gamePortDeveloperIds != "" ) {

            var portLabel = "Ported By"
            var portDevelopersHTML = ""

            for( portDeveloperId in specifiedGame.gamePortDeveloperIds.split(";").filter{it!=""} ) {

                portDevelopersHTML += database!!.gameDeveloperWithGameDeveloperId( portDeveloperId.toInt() ).gameDeveloperName + ", "
            }

            portDevelopersHTML = portDevelopersHTML.dropLast(2)

            gameHtml = gameHtml.replace("{gamePortDevelopers}", "<div class=\"row\"><div class=\"label\">" + portLabel + "</div><div class=\"value\">" + portDevelopersHTML + "</div></div>")
        }
        else {
            gameHtml = gameHtml.replace("{gamePortDevelopers}", "")
        }

        gameHtml = gameHtml.replace("{gameType}", database!!.gameTypeWithGameTypeId( specifiedGame.gameTypeId ).gameTypeName )

        // An availability id of 0 shows N/R instead of a database lookup.
        var availability = "N/R"
        if( specifiedGame.gameAvailabilityId != 0 ) {
            availability = database!!.gameAvailabilityWithGameAvailabilityId( specifiedGame.gameAvailabilityId ).gameAvailabilityName
        }
        gameHtml = gameHtml.replace("{gameAvailability}", availability )

        // Feature names are joined with commas and two fixed long names are always shortened.
        // Further shortenings then apply in sequence at 60, 40 and 30 characters. Each length test
        // sees the string left by the step before it, still including the trailing comma and space
        // that dropLast(2) removes at the end.
        if( specifiedGame.gameSpecialIds != "" ) {

            var specialsHTML: String = ""
            val specialsLabel: String = "Special Features"

            for( specialId in specifiedGame.gameSpecialIds.split(";").filter{it!=""} ) {

                val special = database!!.gameSpecialWithGameSpecialId( specialId.toInt() )
                specialsHTML += special.gameSpecialName + ", "
            }

            specialsHTML = specialsHTML.replace( "NES Four Score / Satellite compatible", "NES Four Score" ).replace( "Computrainer Racermate (required)", "Computrainer (required)" )

            if( specialsHTML.length > 60 ) {
                specialsHTML = specialsHTML.replace( "Power Pad (required)", "Power Pad (req)" )
            }

            if( specialsHTML.length > 40 ) {
                specialsHTML = specialsHTML.replace( "Edit Mode, ", "" )
            }

            if( specialsHTML.length > 30 ) {
                specialsHTML = specialsHTML.replace( "(required)", "(req)" )
            }

            if( specialsHTML.length > 30 ) {
                specialsHTML = specialsHTML.replace( "Zapper compatibility, Power Pad compatibility, ", "Zapper, Power Pad compat., " )
            }

            specialsHTML = specialsHTML.dropLast(2)

            gameHtml = gameHtml.replace("{gameSpecialFeatures}", "<div class=\"row\"><div class=\"label\">" + specialsLabel + "</div><div class=\"value\">" + specialsHTML + "</div></div>")
        }
        else {
            gameHtml = gameHtml.replace("{gameSpecialFeatures}", "")
        }

        // hiddenElements must be complete before this point, since it is inserted only here. The
        // 3D box section is also removed when the game has no 3D box or when the device runs below
        // Android 10.
        if( specifiedGame.game3dBox == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
            gameHtml = gameHtml.replace("{hiddenElements}", hiddenElements + "document.getElementById('box-3d-heading').remove();document.getElementById('box-3d-row').remove();")
        }
        else {
            gameHtml = gameHtml.replace("{hiddenElements}", hiddenElements)
        }

        var playstatePlayed = ""
        var playstatePlayLater = ""
        var playstatePlaying = ""
        var playstateCompleted = ""

        // Each playstate flag equal to 1 marks its button with the region-selected class; only the
        // first playstate row is read.
        if( userDataPlaystate != null && userDataPlaystate.size > 0 ) {

            if( userDataPlaystate.get(0).played == 1 ) {
                playstatePlayed = " region-selected"
            }

            if( userDataPlaystate.get(0).playLater == 1 ) {
                playstatePlayLater = " region-selected"
            }

            if( userDataPlaystate.get(0).playing == 1 ) {
                playstatePlaying = " region-selected"
            }

            if( userDataPlaystate.get(0).completed == 1 ) {
                playstateCompleted = " region-selected"
            }
        }

        gameHtml = gameHtml.replace( "{playstatePlayed}", playstatePlayed )
        gameHtml = gameHtml.replace( "{playstatePlayLater}", playstatePlayLater )
        gameHtml = gameHtml.replace( "{playstatePlaying}", playstatePlaying )
        gameHtml = gameHtml.replace( "{playstateCompleted}", playstateCompleted )

        // the default release (variant id 0) only ever occupies the first slot
        var collectionIndex = if( variantIds.split( "|" ).get(0) != "0" ) 1 else 0

        // Only the default release's slot has collectionIndex 0; the index starts at 1 when the
        // first id is not 0, so in another region the first variant is matched by its id. Within a
        // slot, a later matching row overrides an earlier one. When nothing matches, looseValue
        // stays empty, which triggers the zeros and empty notes below. Example: variantIds 0|12|
        // with rows for variants 0 and 12 gives two slots filled from those rows.
        for( variantId in variantIds.split( "|" ).filter{it!=""} ) {

            looseValue = ""
            manualValue = ""
            boxValue = ""
            completeValue = ""
            newValue = ""
            notesValue = ""

            if( userDataCollection != null && userDataCollection.size > 0 ) {

                for( row in userDataCollection ) {

                    if( collectionIndex == 0 ) {

                        // The default slot also checks gameId, while variant slots match on the
                        // variant id alone.
                        if( row.gameId == specifiedGame.gameId && row.gameVariantId == 0 ) {

                            looseValue = row.loose.toString()
                            manualValue = row.manual.toString()
                            boxValue = row.box.toString()
                            completeValue = row.complete.toString()
                            newValue = row.new.toString()
                            notesValue = row.notes.toString()
                        }
                    }
                    else if( row.gameVariantId == variantId.toInt() ) {

                        looseValue = row.loose.toString()
                        manualValue = row.manual.toString()
                        boxValue = row.box.toString()
                        completeValue = row.complete.toString()
                        newValue = row.new.toString()
                        notesValue = row.notes.toString()
                    }
                }
            }

            if( looseValue == "" ) {
                looseValue = "0"
                completeValue = "0"
                manualValue = "0"
                boxValue = "0"
                notesValue = ""
                newValue = "0"
            }

            looseTotals += looseValue + "|"
            manualTotals += manualValue + "|"
            boxTotals += boxValue + "|"
            completeTotals += completeValue + "|"
            newTotals += newValue + "|"
            // Notes are HTML-encoded so characters such as < and & in the user's text appear as
            // text instead of markup.
            notesTotals += TextUtils.htmlEncode( notesValue ) + "|"

            collectionIndex += 1
        }

        gameHtml = gameHtml.replace("{collectionLooseTotals}", looseTotals )
        gameHtml = gameHtml.replace("{collectionManualTotals}", manualTotals )
        gameHtml = gameHtml.replace("{collectionBoxTotals}", boxTotals )
        gameHtml = gameHtml.replace("{collectionCompleteTotals}", completeTotals )
        gameHtml = gameHtml.replace("{collectionNewTotals}", newTotals )
        gameHtml = gameHtml.replace("{collectionNotes}", notesTotals )

        // Only the first semicolon-separated genre id is shown.
        gameHtml = gameHtml.replace("{gameGenre}", database!!.gameGenreWithGameGenreId( specifiedGame.gameGenreIds.split(";").get(0).toInt() ).gameGenreName )

        // Uses the same sheet arithmetic as the tips logo: sheetString picks the screenshot sheet
        // and row picks its row.
        var sheet = (((specifiedGame.gameSheetId - 1) * 100) + (specifiedGame.gameSheetIndex + 1)).toFloat() / 10 + 1

        var sheetString = sheet.toString().split( "." ).get(0)
        var row = sheet.toString().split( "." ).get(1)
        var col = 0

        if( row == "0" ) {
            sheetString = (sheetString.toInt() - 1).toString()
            row = "10"
        }

        // Each screenshot takes the next column in that row, so three screenshots use columns 1 to
        // 3. One SNES game gets a dedicated class for its first screenshot instead of the sheet
        // class, and col still advances for it.
        for( i in 1..specifiedGame.gameScreenshotCount ) {

            col += 1

            if( selectedSystem == "snes" && gameId == "10518" && i == 1 ) {
                screenStyles += "<div screen-shot-10518-1) class=\"screen screen-shot-10518-1\"></div>"
                continue
            }

            screenStyles += "<div class=\"screen screen-sheet screen-sheet" + sheetString + " screen-row" + row + "-col" + col + "\"></div>"
        }

        var xBack = 0
        var xFront = 0
        var xLeft = 0
        var itemHeight = 300

        // Any system other than snes takes the first set of box sprite offsets; snes uses smaller
        // items, a shorter box and a negative top margin.
        if( selectedSystem == "nes" || selectedSystem != "snes" ) {
            xBack = 0
            xFront = 261
            xLeft = 220
            itemHeight = 300
            boxHeight = 372
        }
        else {
            xBack = 0
            xFront = 324
            xLeft = 274
            itemHeight = 200
            boxHeight = 240
            boxMarginTop = -16
        }

        // Box faces are cut from one texture per sheet. yOffset steps down one item height per
        // row, so row 10 on a non-snes system gives 9 * 300 = 2700 px, while front, back and spine
        // each use a fixed x offset.
        val yOffset = (row.toInt() - 1) * itemHeight
        boxStyles = "<style>.sheet {background-image: url('img/texture/" + sheetString + ".webp');} .front {background-position: -" + xFront + "px -" + yOffset + "px;} .back {background-position: -" + xBack + "px -" + yOffset + "px;} .spine {background-position: -" + xLeft + "px -" + yOffset + "px;}</style>"

        // Two nes game ids replace the texture styles entirely with a dedicated texture and a
        // narrower spine; two others change only the box height and margin.
        if( specifiedGame.gameId == 747 && selectedSystem == "nes" ) {
            boxStyles = "<style>.sheet {background-size: 538px 300px; background-image: url('img/texture/special-747.webp');} .front {background-position: -318px -0px;} .back {background-position: -0px -0px;} .spine {background-position: -220px -0px; width: 98px;}.bk-list li .bk-front {-webkit-transform: translate3d(0,0,49px);transform: translate3d(0,0,49px);}.bk-list li .bk-left,.bk-list li .bk-right {width: 98px;left: -49px;}.bk-list li .bk-back {-webkit-transform: rotate3d(0,1,0,-180deg) translate3d(0,0,49px);transform: rotate3d(0,1,0,-180deg) translate3d(0,0,49px);}</style>"
        }
        else if( specifiedGame.gameId == 628 && selectedSystem == "nes" ) {
            boxStyles = "<style>.sheet {background-size: 516px 300px; background-image: url('img/texture/special-628.webp');} .front {background-position: -296px -0px;} .back {background-position: -0px -0px;} .spine {background-position: -220px -0px; width: 76px;}.bk-list li .bk-front {-webkit-transform: translate3d(0,0,38px);transform: translate3d(0,0,38px);}.bk-list li .bk-left,.bk-list li .bk-right {width: 76px;left: -38px;}.bk-list li .bk-back {-webkit-transform: rotate3d(0,1,0,-180deg) translate3d(0,0,38px);transform: rotate3d(0,1,0,-180deg) translate3d(0,0,38px);}</style>"
        }

        if((specifiedGame.gameId == 790 || specifiedGame.gameId == 891) && selectedSystem == "nes" ) {
            boxHeight = 302
            boxMarginTop = -70
        }

        gameHtml = gameHtml.replace("{screens}", screenStyles)
        gameHtml = gameHtml.replace("{boxHeight}", boxHeight.toString())
        gameHtml = gameHtml.replace("{boxMarginTop}", boxMarginTop.toString())
        gameHtml = gameHtml.replace("{boxStyles}", boxStyles)

        // Each media id adds a title row and an image from the shared media folder, which sits one
        // level above the system folder.
        if( specifiedGame.mediaIds != "" ) {

            for( mediaId in specifiedGame.mediaIds.split(";").filter{it!=""} ) {

                val media = database!!.mediaWithMediaId( mediaId.toInt() )

                mediaRow += "<div class=\"row header\"><div class=\"label\">" + media.mediaTitle + "</div></div>"
                mediaRow += "<div class=\"row media\"><img src=\"../shared/media/" + mediaId + ".webp\"></div>"
            }
        }

        gameHtml = gameHtml.replace("{mediaRows}", mediaRow)

        // Price rows appear only for positive values and are formatted as US dollars, so 12.5
        // becomes $12.50; a value of 0 or less clears the placeholder.
        if( sharedData.priceLoose > 0.00 ) {

            var numberFormat = NumberFormat.getCurrencyInstance( Locale.US )
            numberFormat.maximumFractionDigits = 2
            val value = "<div class=\"row\"><div class=\"label\">Cart Estimated Value</div><div class=\"value\">" + numberFormat.format( sharedData.priceLoose ) + "</div></div>"
            gameHtml = gameHtml.replace("{gamePriceLoose}", value)
        }
        else {

            gameHtml = gameHtml.replace("{gamePriceLoose}", "")
        }

        if( sharedData.priceComplete > 0.00 ) {

            var numberFormat = NumberFormat.getCurrencyInstance( Locale.US )
            numberFormat.maximumFractionDigits = 2
            val value = "<div class=\"row\"><div class=\"label\">Complete Estimated Value</div><div class=\"value\">" + numberFormat.format( sharedData.priceComplete ) + "</div></div>"
            gameHtml = gameHtml.replace("{gamePriceComplete}", value)
        }
        else {

            gameHtml = gameHtml.replace("{gamePriceComplete}", "")
        }

        if( sharedData.priceNew > 0.00 ) {

            var numberFormat = NumberFormat.getCurrencyInstance( Locale.US )
            numberFormat.maximumFractionDigits = 2
            val value = "<div class=\"row\"><div class=\"label\">New Estimated Value</div><div class=\"value\">" + numberFormat.format( sharedData.priceNew ) + "</div></div>"
            gameHtml = gameHtml.replace("{gamePriceNew}", value)
        }
        else {

            gameHtml = gameHtml.replace("{gamePriceNew}", "")
        }

        // Clears the scripts placeholder so its name does not appear in the page.
        gameHtml = gameHtml.replace("{scripts}", "")

        // The base URL points into the selected system's asset folder, so the template's relative
        // img paths and its ../shared paths resolve to app assets.
        webView.loadDataWithBaseURL( "file:///android_asset/" + selectedSystem + "/", gameHtml, "text/html", "utf-8", null )
    }

    /**
     * Must run before loadGame, which reads webView and depends on onPageFinished to make the view
     * visible again. JavaScript is enabled because the page's handlers call
     * appInterface.postMessage, which is exposed here through JSInterface. textZoom 100 keeps the
     * system font size from rescaling the page.
     */
    private fun configureWebView() {

        webView = findViewById<WebView>( R.id.webView )
        webView.setBackgroundColor( Color.parseColor("#111111") )
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.textZoom = 100
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.setLayerType( View.LAYER_TYPE_HARDWARE, null )
        webView.addJavascriptInterface(JSInterface(), "appInterface")

        webView.webViewClient = object: WebViewClient() {

            // Runs after each load: the page fades in, becomes visible and returns to the scroll
            // offset that loadGame saved.
            override fun onPageFinished( view: WebView?, url: String? ) {

                super.onPageFinished( view, url )
                val animation = AnimationUtils.loadAnimation( baseContext, R.anim.fade_in )

                view!!.startAnimation( animation )
                view.setVisibility( View.VISIBLE )

                webView.scrollY = scrollPosition
            }
        }
    }

    /**
     * Opens a store search for the uppercased system name and the encoded title through
     * ACTION_VIEW, with %20 between the two. Only nes and snes have a URL here, so for other
     * systems nothing opens.
     */
    private fun amazon() {

        val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
        val system = preferences.getString( "selectedSystem", "nes" )!!.uppercase()

        if( system == "nes".uppercase() ) {
            startActivity( Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_NES_LINK_ID&camp=15121&creative=330641&index=video-games-ca&keywords=" + system + "%20" + gameTitleEncoded ) ) )
        }
        else if( system == "snes".uppercase() ) {
            startActivity( Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_SNES_LINK_ID&camp=15121&creative=330641&index=video-games-ca&keywords=" + system + "%20" + gameTitleEncoded ) ) )
        }
    }

    /**
     * Runs the same kind of search on a second store for any system, for example NES%20 followed
     * by the encoded title.
     */
    private fun eBay() {

        val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
        val system = preferences.getString( "selectedSystem", "nes" )!!.uppercase()

        startActivity( Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.ebay.com/sch/i.html?_from=R40&_trksid=p2380057.m570.l1313&_nkw=" + system + "%20" + gameTitleEncoded + "&_sacat=0&mkcid=1&mkrid=711-53200-19255-0&siteid=0&campid=YOUR_CAMPAIGN_ID&customid=&toolid=10001&mkevt=1" ) ) )
    }

    /**
     * Called from JSInterface, which the WebView invokes off the main thread, so the reload is
     * posted to the UI thread.
     */
    private fun regionSelected( gameRegionId: Int ) {

        // The game shown is the selected one, which need not be in gameIds (currentIndex -1).
        runOnUiThread {
            loadGame( getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE ).getString( "selectedGameId", "" )!!, gameRegionId )
        }
    }

    private fun requestReview() {

        val manager = ReviewManagerFactory.create( this )
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->

            task.isSuccessful
        }
    }

    /**
     * platformId is 2 for snes and 1 for any other system; updatePlaystate and updateRating use
     * the same mapping. A new Service is created for each call and given the counts and notes for
     * one variant.
     */
    private fun updateCollection( userId: String, gameId: Int, gameVariantId: Int, loose: Int, manual: Int, box: Int, complete: Int, _new: Int, notes: String ) {

        val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
        val system = preferences.getString( "selectedSystem", "nes" )!!
        var platformId = 1

        if( system == "snes" ) {
            platformId = 2
        }

        val service: Service = Service( this )
        service.updateCollection( Collection( gameId, userId, platformId, gameVariantId, 0, 0, 0, 0, loose, manual, box, complete, _new, notes ) )
    }

    /**
     * Sends the four playstate flags exactly as the page sent them, with the same platform
     * mapping.
     */
    private fun updatePlaystate( userId: String, gameId: Int, played: Int, playLater: Int, playing: Int, completed: Int ) {

        val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
        val system = preferences.getString( "selectedSystem", "nes" )!!
        var platformId = 1

        if( system == "snes" ) {
            platformId = 2
        }

        val service: Service = Service( this )
        service.updatePlaystate( Playstate( gameId, userId, platformId, played, playLater, playing, completed ) )
    }

    /**
     * Sends one rating value for the game, with the same platform mapping.
     */
    private fun updateRating( userId: String, gameId: Int, value: Double ) {

        val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
        val system = preferences.getString( "selectedSystem", "nes" )!!
        var platformId = 1

        if( system == "snes" ) {
            platformId = 2
        }

        val service: Service = Service( this )
        service.updateRating( Rating( gameId, userId, platformId, value ) )
    }

    inner class JSInterface {

        @JavascriptInterface
        fun postMessage( message: String ) {

            val parts = message.split("|")
            val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
            val editor = preferences!!.edit()

            if( parts[0] == "Amazon" ) {
                amazon()
            }
            else if( parts[0] == "eBay" ) {
                eBay()
            }
            else if( parts[0] == "Region" ) {
                regionSelected( parts[1].toInt() )
            }
            else if( parts[0] == "CollectionOpen" ) {

                if( parts[1].toInt() == 1 ) {
                    editor.putBoolean("gameCollectionOpen", true)
                }
                else {
                    editor.putBoolean("gameCollectionOpen", false)
                }
            }
            else if( parts[0] == "TipsCodesOpen" ) {

                if( parts[1].toInt() == 1 ) {
                    editor.putBoolean("gameTipsCodesOpen", true)
                }
                else {
                    editor.putBoolean("gameTipsCodesOpen", false)
                }
            }
            else if( parts[0] == "GameGenieOpen" ) {

                if( parts[1].toInt() == 1 ) {
                    editor.putBoolean("gameGameGenieOpen", true)
                }
                else {
                    editor.putBoolean("gameGameGenieOpen", false)
                }
            }
            else if( parts[0] == "ReviewOpen" ) {

                if( parts[1].toInt() == 1 ) {
                    editor.putBoolean("gameReviewOpen", true)
                }
                else {
                    editor.putBoolean("gameReviewOpen", false)
                }
            }
            else if( parts[0] == "Collection" ) {

                // Field order is gameId, variant id, loose, manual, box, complete, new, then
                // notes; userId comes from preferences.
                updateCollection( preferences.getString( "userId", "" )!!, parts[1].toInt(), parts[2].toInt(), parts[3].toInt(), parts[4].toInt(), parts[5].toInt(), parts[6].toInt(), parts[7].toInt(), parts[8] )
            }
            else if( parts[0] == "Playstate" ) {

                updatePlaystate( preferences.getString( "userId", "" )!!, parts[1].toInt(), parts[2].toInt(), parts[3].toInt(), parts[4].toInt(), parts[5].toInt() )
            }
            else if( parts[0] == "Rating" ) {

                updateRating( preferences.getString( "userId", "" )!!, parts[1].toInt(), parts[2].toDouble() )
            }

            editor.apply()
        }
    }

    /**
     * True for large and xlarge screen layouts: the size bits are masked out and then compared,
     * since the infix and binds tighter than >= in Kotlin.
     */
    fun isTablet( context: Context ): Boolean {
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Must run before the first loadGame. screenWidth is the pixel width divided by scaledDensity,
     * which includes the user's font scale, so 1080 px at 2.625 gives 411. cssScale is the
     * truncated density clamped to 1 to 3, raised to 2 on phones whose density is above 1 (1.5
     * truncates to 1 and then becomes 2), and a 3 is lowered to 2.
     */
    private fun determineScaleMetrics() {

        ipad = isTablet( this )
        phone = !isTablet( this )
        largeDevice = false
        scaleWidth = 420.0
        maxWidth = 420.0
        columns = 4
        tablet = ""

        screenWidth = (resources.displayMetrics.widthPixels / resources.displayMetrics.scaledDensity).toInt()

        cssScale = resources.displayMetrics.scaledDensity.toInt()

        if( cssScale < 1 ) {
            cssScale = 1
        }
        else if( cssScale > 3 ) {
            cssScale = 3
        }

        if( cssScale == 1 && phone && resources.displayMetrics.scaledDensity > 1 ) {
            cssScale = 2
        }

        if( cssScale == 3 ) {
            Log.d( "JB", "CSS SCALE DOWNGRADED FROM 3 > 2" )
            cssScale = 2
        }
        Log.d( "JB", "CSS SCALE: " + cssScale )

        if( mac ) {
            cssScale = resources.displayMetrics.scaledDensity.toInt()
        }
    }

    /**
     * Colours the header by system, wires the close and arrow images as touch buttons, and looks
     * up titleTextView for loadGame. Each touch listener returns true so it receives the whole
     * gesture, dims its image on down and acts on up.
     */
    private fun configureHeader() {

        val preferences = getSharedPreferences( "com.teldalia.ultimatenes", Context.MODE_PRIVATE )
        val selectedSystem = preferences.getString( "selectedSystem", "nes" )!!
        topFrameLayout = findViewById<ConstraintLayout>( R.id.topFrameLayout )

        if( selectedSystem == "nes" ) {
            topFrameLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.red ) )
        }
        else if( selectedSystem == "snes" ) {
            topFrameLayout.setBackgroundColor( ContextCompat.getColor( this, R.color.purple ) )
        }

        // set-up imageView to tap it like a button, alpha at 50% then back to full
        // to indicate a tap was recognized
        val closeImageView: ImageView = findViewById<ImageView>( R.id.closeImageView )

        closeImageView.setOnTouchListener { _, event ->

            if( event.action == MotionEvent.ACTION_DOWN ) {
                closeImageView.alpha = 0.5f
            }
            else if( event.action == MotionEvent.ACTION_UP ) {

                closeImageView.alpha = 1.0f
                // Closes the screen, and the next line sets the stationary and slide animations
                // for the transition.
                finish()
                overridePendingTransition(R.anim.stationary, R.anim.slide_in_bottom )
            }
            true
        }

        // set-up imageView to tap it like a button, alpha at 50% then back to full
        // to indicate a tap was recognized
        val leftImageView: ImageView = findViewById<ImageView>( R.id.leftImageView )

        leftImageView.setOnTouchListener { _, event ->

            if( event.action == MotionEvent.ACTION_DOWN ) {
                leftImageView.alpha = 0.5f
            }
            else if( event.action == MotionEvent.ACTION_UP ) {

                leftImageView.alpha = 1.0f
                // Left wraps from the first game to the last, so index 0 in a list of five moves
                // to 4.
                currentIndex -= 1

                if( currentIndex < 0 ) {
                    currentIndex = gameIds.size - 1
                }

                val editor = preferences.edit()
                // selectedGameId is saved before loading because regionSelected reloads whatever
                // id this preference holds.
                editor.putString( "selectedGameId", gameIds.get(currentIndex) )
                editor.apply()

                loadGame( gameIds.get( currentIndex ), 0 )
            }
            true
        }

        // set-up imageView to tap it like a button, alpha at 50% then back to full
        // to indicate a tap was recognized
        val rightImageView: ImageView = findViewById<ImageView>( R.id.rightImageView )

        rightImageView.setOnTouchListener { _, event ->

            if( event.action == MotionEvent.ACTION_DOWN ) {
                rightImageView.alpha = 0.5f
            }
            else if( event.action == MotionEvent.ACTION_UP ) {

                rightImageView.alpha = 1.0f
                // Right wraps from the last game back to index 0.
                currentIndex += 1

                if( currentIndex > gameIds.size - 1 ) {
                    currentIndex = 0
                }

                val editor = preferences.edit()
                editor.putString( "selectedGameId", gameIds.get(currentIndex) )
                editor.apply()

                loadGame( gameIds.get( currentIndex ), 0 )
            }
            true
        }

        // Looked up here so that loadGame can set the native title.
        titleTextView = findViewById<TextView>(R.id.titleTextView)
    }
}
