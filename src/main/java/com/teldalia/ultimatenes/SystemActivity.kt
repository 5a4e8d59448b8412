/*
 * Shows one system's detail page in a WebView. It fills placeholders in an HTML template from the
 * assets folder with rows from Database, and a JavaScript bridge lets the page send messages back.
 * onCreate must measure the screen and bind the header and the WebView before the first
 * loadSystem, because loadSystem reads those views and the scale values. loadSystem rebuilds the
 * whole page on every system or region change. It puts the base system and its variants for one
 * region into parallel pipe-separated lists, one entry per shown item. Header arrows cycle through
 * systemIds and save the choice, page messages are handled by postMessage, and a preference
 * listener shows or hides a blocking progress dialog around background updates.
 */
package com.teldalia.ultimatenes

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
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

import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.models.SystemRegion
import com.teldalia.ultimatenes.shared.Database
import com.teldalia.ultimatenes.shared.Service

import java.net.URLEncoder
import java.text.NumberFormat
import java.util.Locale

class SystemActivity : AppCompatActivity() {
    private lateinit var database: Database

    private lateinit var dialog: ProgressDialog

    lateinit private var topFrameLayout : ConstraintLayout
    lateinit private var titleTextView: TextView
    lateinit private var webView: WebView

    /**
     * Position of the shown system within systemIds; the arrow handlers wrap it past either end of
     * the list.
     */
    var currentIndex = 0
    /**
     * Rewritten by every loadSystem, so the search links always use the system loaded last.
     */
    var systemTitleEncoded = ""
    /**
     * Saved at the start of loadSystem and restored in onPageFinished, so switching system or
     * region keeps the reader's place on the page.
     */
    var scrollPosition = 0

    /**
     * Ids parsed from the "systemIds" preference in onCreate; the order here is the order the
     * arrows step through.
     */
    var systemIds = listOf<String>()

    fun String.toBase64(): String = Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    fun String.fromBase64(): String = Base64.decode(this, Base64.DEFAULT).toString(Charsets.UTF_8)

    /**
     * Reacts to update flags written by other code. The prefs argument goes unused because the
     * same file is fetched again by name.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        val sp = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        // A false "apiUpdateCompleted" means an update is running, so the non-cancelable dialog
        // blocks the page until a later flag change dismisses it.
        if (key == "apiUpdateCompleted" && !sp.getBoolean("apiUpdateCompleted", false)) {
            runOnUiThread {
                if (!isFinishing) {
                    dialog.show()
                }
            }
        } else if (key == "apiUpdateCompleted" && sp.getBoolean("apiUpdateCompleted", false)) {
            // Once the API update finishes, a user-data update is started if that one has not
            // completed. The dialog then stays up until "userDataUpdateCompleted" turns true (the
            // branch at the end).
            if (sp.getBoolean("userDataUpdateCompleted", false) == false) {
                database.updateUserData(false)
            } else if (sp.getBoolean("apiCallError", false) == true) {
                if (dialog.isShowing) {
                    runOnUiThread {
                        dialog.dismiss()
                    }
                }
            } else {
                if (dialog.isShowing) {
                    runOnUiThread {
                        dialog.dismiss()
                    }
                }
            }
        } else if (key == "userDataUpdateCompleted" && sp.getBoolean("userDataUpdateCompleted", false)) {
            if (dialog.isShowing) {
                runOnUiThread {
                    dialog.dismiss()
                }
            }
        }
    }

    val mac = false
    var ipad = false
    var phone = true
    var largeDevice = false
    var tablet = ""
    var scaleWidth = 420.0
    var screenWidth = 0
    var maxWidth = 420.0
    var columns = 4

    /**
     * Image density suffix inserted into CSS URLs; after determineScaleMetrics it is 1 or 2,
     * giving names such as "stars-bg-2x.png".
     */
    var cssScale = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system)

        // The dialog cannot be cancelled by the user, so only the preference listener ever
        // dismisses it.
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Register our listener
        val sp = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        // Registered and unregistered in onDestroy with the same field instance, which keeps the
        // pair matched.
        sp.registerOnSharedPreferenceChangeListener(listener)

        // These three steps must come before loadSystem, which reads screenWidth, cssScale,
        // titleTextView and webView.
        determineScaleMetrics()
        configureHeader()
        configureWebView()

        var systemIdsString = sp.getString("systemIds", "")
        // Empty pieces are dropped, so "12;15;" gives ["12", "15"] and an empty preference gives
        // an empty list.
        systemIds = systemIdsString!!.split(";").filter { it != "" }
        var selectedSystemId = sp.getString("selectedSystemId", "")!!
        currentIndex = systemIds.indexOf(selectedSystemId)

        // Created after registration but before the first loadSystem, which queries it throughout.
        database = Database(this)

        // Region 0 asks for the system's own default region.
        loadSystem(sp.getString("selectedSystemId", "")!!, 0)
    }

    override fun onDestroy() {
        getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener)
        super.onDestroy()
    }

    private fun loadSystem(systemId: String, systemRegionId: Int) {
        // Captured before the page is replaced, while webView still shows the previous page.
        scrollPosition = webView.scrollY

        // Get selected system
        var selectedSystem = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).getString("selectedSystem", "nes")!!

        // Read the system page template from assets
        var inputStream = assets.open("$selectedSystem/system.html")
        // available() sizes the buffer for the whole template, which is read in a single call.
        var content = ByteArray(inputStream.available())
        inputStream.read(content)
        inputStream.close()

        var system = database.systemWithSystemId(systemId)

        // The system's own region counts as no region selection
        var requestedRegionId = systemRegionId
        // Picking the default region explicitly is treated the same as asking for no region.
        if (systemRegionId == system.systemRegionId) {
            requestedRegionId = 0
        }

        // Title and search parameters are encoded separately and joined without a separator, ready
        // to append to a search URL query.
        systemTitleEncoded = URLEncoder.encode(system.systemTitle, "UTF-8") + URLEncoder.encode(system.systemSearchParams, "UTF-8")

        // Both updates are requested before the shared and user data below are read.
        database.updateSharedData(true)
        database.updateUserData(true)

        var sharedData = database.sharedDataWithSystemId(system.systemId)

        var userCollections = database.userDataCollectionWithSystemId(system.systemId)

        // Widths are in scaled-density units. For example, a 1080 px screen at density 2.75 gives
        // 392, which is below 400, so the viewport is pinned to "400".
        var viewportWidth = "device-width"
        if (screenWidth > 500) {
            viewportWidth = "500"
        } else if (screenWidth < 400) {
            viewportWidth = "400"
        }

        // Injects CSS for the density-specific star background and this system's header image.
        var html = String(content).replace("{viewportWidth}", viewportWidth).replace("{styles}", ".top { background-image: url('img/shared/stars-bg-$cssScale" + "x.png') !important; } .system { background-image: url('img/system/${system.systemId}.webp') !important;}")

        var systemRegions = mutableListOf<SystemRegion>()
        // The default region is always the first tab. Each variant region is then added once, in
        // the order it first appears, so duplicates across variants produce one tab.
        var defaultRegion = database.systemRegionWithSystemRegionId(system.systemRegionId)
        systemRegions.add(defaultRegion)
        html = html.replace("{defaultRegionName}", defaultRegion.systemRegionName)

        var systemVariants = database.systemVariantsWithSystemId(system.systemId)
        for (systemVariant in systemVariants) {
            var foundRegion = false
            for (systemRegion in systemRegions) {
                if (systemRegion.systemRegionId == systemVariant.systemRegionId) {
                    foundRegion = true
                }
            }
            if (!foundRegion) {
                systemRegions.add(database.systemRegionWithSystemRegionId(systemVariant.systemRegionId))
            }
        }

        // Load default system icons
        var systemTitles = ""
        var systemReleaseDateYears = ""
        var systemReleaseDateMonths = ""
        var systemDeveloperIds = ""
        var systems = ""
        var systemIndex = 0
        var systemIndicators = "false"
        var regions = ""
        var regionId = 0
        // regionId is the region whose variants are listed: the system's own region for 0,
        // otherwise the requested one.
        if (requestedRegionId == 0) {
            regionId = system.systemRegionId
        } else {
            regionId = systemRegionId
        }

        // Builds one tab per region that calls the page's selectRegion; only the tab for regionId
        // gets the selected class.
        for (region in systemRegions) {
            var systemRegion = database.systemRegionWithSystemRegionId(region.systemRegionId)
            var regionClass = "region"
            if (region.systemRegionId == regionId) {
                regionClass = "region region-selected"
            }
            regions += "<div onclick=\"selectRegion(" + region.systemRegionId + ");\" class=\"$regionClass\">" + systemRegion.systemRegionName + "</div>"
        }

        html = html.replace("{systemRegions}", regions)
        html = html.replace("{systemId}", system.systemId.toString())

        // The base system is shown as the first entry only when the default region is shown.
        // Another region lists only its variants.
        if (systemRegionId == 0 || systemRegionId == system.systemRegionId) {
            systemTitles += system.systemTitle + "|"
            systemReleaseDateYears += system.systemReleaseDateYear.toString() + "|"
            systemReleaseDateMonths += system.systemReleaseDateMonth.toString() + "|"
            systemDeveloperIds += system.systemDeveloperIds + "|"
            systems += "<div class=\"system\" style=\"background-image: url('img/system/${system.systemId}.webp') !important;\"></div>"
            systemIndex += 1
        }

        // Create variant array
        var systemVariantIdString = ""
        if (systemRegionId == 0 || systemRegionId == system.systemRegionId) {
            // "0" marks the base system entry in the variant id list; the collection loop below
            // relies on it being first.
            systemVariantIdString += "0|"
        }

        // Get system variants for region
        systemVariants = database.systemVariantsWithSystemIdSystemRegionId(system.systemId, regionId)
        // Each variant field falls back to the base system's value when blank or zero, keeping all
        // lists the same length. For example, a variant with no title reuses the system title.
        for (systemVariant in systemVariants) {
            if (systemVariant.systemVariantTitle != "") {
                systemTitles += systemVariant.systemVariantTitle + "|"
            } else {
                systemTitles += system.systemTitle + "|"
            }
            if (systemVariant.systemVariantReleaseDateYear != 0) {
                systemReleaseDateYears += systemVariant.systemVariantReleaseDateYear.toString() + "|"
            } else {
                systemReleaseDateYears += system.systemReleaseDateYear.toString() + "|"
            }
            if (systemVariant.systemVariantReleaseDateMonth != 0) {
                systemReleaseDateMonths += systemVariant.systemVariantReleaseDateMonth.toString() + "|"
            } else {
                systemReleaseDateMonths += system.systemReleaseDateMonth.toString() + "|"
            }
            if (systemVariant.systemDeveloperIds != "") {
                systemDeveloperIds += systemVariant.systemDeveloperIds + "|"
            } else {
                systemDeveloperIds += system.systemDeveloperIds + "|"
            }
            systemVariantIdString += systemVariant.systemVariantId.toString() + "|"
            systems += "<div class=\"system\" style=\"background-image: url('img/system/${system.systemId}-${systemVariant.systemVariantId}.webp') !important;\"></div>"

            systemIndex += 1
            // Page dots are turned on only when more than one entry is shown. A lone base entry
            // leaves the value as "false".
            if (systemIndex > 1) {
                systemIndicators = "true"
            }
        }

        html = html.replace("{systemVariantIds}", systemVariantIdString)
        html = html.replace("{systems}", systems)
        html = html.replace("{systemDots}", systemIndicators)

        // The first entry's title fills the heading and the native title bar; the full list lets
        // the page switch titles per entry.
        var systemTitle = systemTitles.split("|")[0]
        html = html.replace("{systemTitle}", systemTitle)
        html = html.replace("{systemTitles}", systemTitles)
        titleTextView.text = systemTitle

        // Description line breaks become HTML breaks so they survive as markup.
        html = html.replace("{systemDescription}", system.systemDescription.replace("\n", "<br/>"))

        // "N/R" is shown when the system has no availability id.
        var systemAvailabilityName = "N/R"
        if (system.systemAvailabilityId != 0) {
            systemAvailabilityName = database.systemAvailabilityWithSystemAvailabilityId(system.systemAvailabilityId).systemAvailabilityName
        }

        html = html.replace("{systemAvailability}", systemAvailabilityName)

        var expandedDevelopers = ""

        // Each entry holds ";"-separated developer ids. For example, "3;4|3|" becomes "A, B|A|",
        // where dropLast(2) strips the trailing ", ".
        var systemDeveloperIdsList = systemDeveloperIds.split("|")
        systemDeveloperIdsList = systemDeveloperIdsList.filter { it != "" }

        for (dev in systemDeveloperIdsList) {
            var developerNames = ""
            var devs = dev.split(";")
            for (d in devs) {
                if (d != "") {
                    var developer = database.systemDeveloperWithSystemDeveloperId(d.toInt())
                    developerNames += developer.systemDeveloperName + ", "
                }
            }
            developerNames = developerNames.dropLast(2)
            expandedDevelopers += "$developerNames|"
        }
        // {systemDeveloper} gets only the first developer of the first entry; {systemDevelopers}
        // gets every developer of that entry.
        html = html.replace("{systemDeveloper}", expandedDevelopers.split("|")[0].split(", ")[0])
        html = html.replace("{systemDevelopers}", expandedDevelopers.split("|")[0])
        html = html.replace("{expandedDevelopers}", expandedDevelopers)

        var expandedDates = ""
        var dateCount = 0

        var systemReleaseDateMonthsList = systemReleaseDateMonths.split("|")
        systemReleaseDateMonthsList = systemReleaseDateMonthsList.filter { it != "" }

        // Months and years are parallel lists indexed by dateCount. Month 0 shows the year only,
        // so months "0|3|" with years "1985|1986|" give "1985|March 1986|". A month outside 0–12
        // adds nothing, but dateCount still advances.
        for (date in systemReleaseDateMonthsList) {
            if (date.toInt() == 0) {
                expandedDates += systemReleaseDateYears.split("|")[dateCount] + "|"
            } else if (date.toInt() == 1) {
                expandedDates += "January ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 2) {
                expandedDates += "February ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 3) {
                expandedDates += "March ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 4) {
                expandedDates += "April ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 5) {
                expandedDates += "May ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 6) {
                expandedDates += "June ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 7) {
                expandedDates += "July ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 8) {
                expandedDates += "August ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 9) {
                expandedDates += "September ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 10) {
                expandedDates += "October ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 11) {
                expandedDates += "November ${systemReleaseDateYears.split("|")[dateCount]}|"
            } else if (date.toInt() == 12) {
                expandedDates += "December ${systemReleaseDateYears.split("|")[dateCount]}|"
            }
            dateCount += 1
        }

        html = html.replace("{systemReleaseDate}", expandedDates.split("|")[0])
        html = html.replace("{expandedReleaseDates}", expandedDates)

        // index 0 stands for the base entry. When the list does not start with "0", there is no
        // base entry, so counting starts at 1 and every entry is matched by variant id.
        var index = 0
        if (systemVariantIdString.split("|")[0] != "0") {
            index = 1
        }

        var variantIds = systemVariantIdString.split("|")

        var collectionLooseTotals = ""
        var collectionManualTotals = ""
        var collectionBoxTotals = ""
        var collectionCompleteTotals = ""
        var collectionNewTotals = ""
        var collectionNotes = ""

        // Builds one collection value per entry in the same order as the variant ids. If several
        // user rows match an entry, the last one wins.
        for (id in variantIds.filter { it != "" }) {
            var loose = ""
            var manual = ""
            var box = ""
            var complete = ""
            var new = ""
            var notes = ""

            if (userCollections != null && userCollections.count() > 0) {
                for (uc in userCollections) {
                    if (index == 0) {
                        // The base entry matches the user row for this system with variant id 0.
                        if (uc.systemId == system.systemId && uc.systemVariantId == 0) {
                            loose = uc.loose.toString()
                            manual = uc.manual.toString()
                            box = uc.box.toString()
                            complete = uc.complete.toString()
                            new = uc.new.toString()
                            notes = uc.notes.toString()
                        }
                    } else {
                        if (uc.systemVariantId == id.toInt()) {
                            loose = uc.loose.toString()
                            manual = uc.manual.toString()
                            box = uc.box.toString()
                            complete = uc.complete.toString()
                            new = uc.new.toString()
                            notes = uc.notes.toString()
                        }
                    }
                }
            }

            // No matching row leaves loose empty, so the entry gets zero counts and empty notes,
            // keeping the lists aligned.
            if (loose == "") {
                loose = "0"
                manual = "0"
                box = "0"
                complete = "0"
                new = "0"
                notes = ""
            }

            collectionLooseTotals += "$loose|"
            collectionManualTotals += "$manual|"
            collectionBoxTotals += "$box|"
            collectionCompleteTotals += "$complete|"
            collectionNewTotals += "$new|"
            collectionNotes += "$notes|"

            index +=1
        }

        html = html.replace("{collectionLooseTotals}", collectionLooseTotals)
        html = html.replace("{collectionManualTotals}", collectionManualTotals)
        html = html.replace("{collectionBoxTotals}", collectionBoxTotals)
        html = html.replace("{collectionCompleteTotals}", collectionCompleteTotals)
        html = html.replace("{collectionNewTotals}", collectionNewTotals)
        html = html.replace("{collectionNotes}", collectionNotes)

        var mediaHtml = ""

        // Each ";"-separated media id adds a heading row and an image. The image path climbs out
        // of the system folder into the shared media folder.
        if (system.mediaIds != "") {
            var mediaIds = system.mediaIds.split(";")
            for (mediaId in mediaIds) {
                if (mediaId != "") {
                    var media = database.mediaWithMediaId(mediaId.toInt())
                    mediaHtml += "<div class=\"row header\"><div class=\"label\">${media.mediaTitle}</div></div>"
                    mediaHtml += "<div class=\"row media\"><img src=\"../shared/media/$mediaId.webp\"></div>"
                }
            }
        }

        html = html.replace("{mediaRows}", mediaHtml)

        // A price renders its row only when positive; otherwise its placeholder is removed. US
        // currency formatting shows 49.5 as "$49.50".
        if (sharedData.priceLoose > 0.0) {
            val numberFormat = NumberFormat.getCurrencyInstance(Locale.US)
            numberFormat.maximumFractionDigits = 2
            var looseHtml = "<div class=\"row\"><div class=\"label\">Loose Estimated Value</div><div class=\"value\">" + numberFormat.format(sharedData.priceLoose) + "</div></div>"
            html = html.replace("{systemPriceLoose}", looseHtml)
        } else {
            html = html.replace("{systemPriceLoose}", "")
        }

        if (sharedData.priceComplete > 0.0) {
            val numberFormat = NumberFormat.getCurrencyInstance(Locale.US)
            numberFormat.maximumFractionDigits = 2
            var completeHtml = "<div class=\"row\"><div class=\"label\">Complete Estimated Value</div><div class=\"value\">" + numberFormat.format(sharedData.priceComplete) + "</div></div>"
            html = html.replace("{systemPriceComplete}", completeHtml)
        } else {
            html = html.replace("{systemPriceComplete}", "")
        }

        if (sharedData.priceNew > 0.0) {
            val numberFormat = NumberFormat.getCurrencyInstance(Locale.US)
            numberFormat.maximumFractionDigits = 2
            var newHtml = "<div class=\"row\"><div class=\"label\">New Estimated Value</div><div class=\"value\">" + numberFormat.format(sharedData.priceNew) + "</div></div>"
            html = html.replace("{systemPriceNew}", newHtml)
        } else {
            html = html.replace("{systemPriceNew}", "")
        }

        // The base URL is this system's asset folder, so the template's relative image paths
        // resolve there.
        webView.loadDataWithBaseURL("file:///android_asset/$selectedSystem/", html, "text/html", "utf-8", null)
    }

    /**
     * True for the large and extra-large screen size classes.
     */
    fun isTablet(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    private fun determineScaleMetrics() {
        ipad = isTablet(this)
        phone = !isTablet(this)
        largeDevice = false

        scaleWidth = 420.0

        maxWidth = scaleWidth

        columns = 4

        tablet = ""

        // Screen width divided by scaledDensity, which also includes the user's font scale, so
        // larger text makes screenWidth smaller.
        screenWidth = (resources.displayMetrics.widthPixels / resources.displayMetrics.scaledDensity).toInt()

        // Truncated to an integer and clamped to 1–3. For example, density 2.75 gives 2, and 3.5
        // gives 3.
        cssScale = resources.displayMetrics.scaledDensity.toInt()

        if (cssScale < 1) {
            cssScale = 1
        } else if (cssScale > 3) {
            cssScale = 3
        }

        // Upscale phones with a density above x1 to x2
        if (cssScale == 1 && phone && resources.displayMetrics.scaledDensity > 1.0f) {
            cssScale = 2
        }

        // Downscale x3 screen to x2
        if (cssScale == 3) {
            Log.d("JB", "CSS SCALE DOWNGRADED FROM 3 > 2")
            cssScale = 2
        }

        Log.d("JB", "CSS SCALE: $cssScale")

        if (mac) {
            cssScale = Math.floor(resources.displayMetrics.scaledDensity.toDouble()).toInt()
        }
    }

    private fun configureHeader() {
        val sp = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

        // Get selected system
        var selectedSystem = sp.getString("selectedSystem", "nes")!!

        // Header color follows the selected system; any other value keeps the layout's own color.
        topFrameLayout = findViewById<ConstraintLayout>(R.id.topFrameLayout)

        // Set top frame layout color
        if (selectedSystem == "nes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        } else if (selectedSystem == "snes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.purple))
        }

        var closeImageView = findViewById<ImageView>(R.id.closeImageView)
        // Returning true consumes the touch, so ACTION_UP still arrives after ACTION_DOWN. The
        // dimmed alpha is the pressed look, and release closes the screen with a slide animation.
        closeImageView.setOnTouchListener { v, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                closeImageView.setAlpha(0.5f)
            } else if (m.action == MotionEvent.ACTION_UP) {
                closeImageView.setAlpha(1.0f)
                finish()
                overridePendingTransition(R.anim.stationary, R.anim.slide_in_bottom)
            }

            true
        }

        var leftImageView = findViewById<ImageView>(R.id.leftImageView)
        leftImageView.setOnTouchListener { v, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                leftImageView.setAlpha(0.5f)
            } else if (m.action == MotionEvent.ACTION_UP) {
                leftImageView.setAlpha(1.0f)
                // Going below the first system wraps to the last; with 3 ids, 0 becomes 2. The new
                // id is saved before reloading so other screens and regionSelected read the same
                // selection.
                currentIndex -= 1
                if (currentIndex < 0) {
                    currentIndex = systemIds.count() - 1
                }
                var editor = sp.edit()
                editor.putString("selectedSystemId", systemIds[currentIndex])
                editor.apply()
                loadSystem(systemIds[currentIndex], 0)
            }

            true
        }

        var rightImageView = findViewById<ImageView>(R.id.rightImageView)
        rightImageView.setOnTouchListener { v, m ->
            if (m.action == MotionEvent.ACTION_DOWN) {
                rightImageView.setAlpha(0.5f)
            } else if (m.action == MotionEvent.ACTION_UP) {
                rightImageView.setAlpha(1.0f)
                // Going past the last system wraps to 0, then saves the id and reloads with the
                // default region, the same as the left arrow.
                currentIndex += 1
                if (currentIndex > systemIds.count() - 1) {
                    currentIndex = 0
                }
                var editor = sp.edit()
                editor.putString("selectedSystemId", systemIds[currentIndex])
                editor.apply()
                loadSystem(systemIds[currentIndex], 0)
            }

            true
        }

        titleTextView = findViewById<TextView>(R.id.titleTextView)
    }

    private fun configureWebView() {
        webView = findViewById(R.id.webView)

        webView.setBackgroundColor(Color.parseColor("#111111"))

        // The template depends on JavaScript, and the page calls back through the "appInterface"
        // object added below.
        webView.settings.javaScriptEnabled = true

        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        webView.getSettings().setTextZoom(100)

        webView.isFocusable = true
        webView.isFocusableInTouchMode = true

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.addJavascriptInterface(JSInterface(), "appInterface")

        // Remote debugging of the page is enabled only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

        webView.webViewClient = object : WebViewClient() {
            // After each load the page fades in, and the scroll offset saved by loadSystem is
            // restored.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                var fadeInAnimation = AnimationUtils.loadAnimation(this@SystemActivity.baseContext, R.anim.fade_in)
                view!!.startAnimation(fadeInAnimation)
                view.setVisibility(View.VISIBLE)
                webView.scrollY = scrollPosition
            }
        }
    }

    inner class JSInterface {
        @JavascriptInterface
        fun postMessage(message: String) {
            // Messages are pipe-separated with the command first. "Collection" carries system id,
            // variant id, five counts and notes, for example "Collection|12|0|1|0|0|0|0|note".
            var messageArray = message.split("|")
            val sp = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
            var editor = sp.edit()

            if (messageArray[0] == "Amazon") {
                amazon()
            } else if (messageArray[0] == "eBay") {
                eBay()
            } else if (messageArray[0] == "Collection") {
                var systemId = messageArray[1].toInt()
                var systemVariantId = messageArray[2].toInt()
                var loose = messageArray[3].toInt()
                var manual = messageArray[4].toInt()
                var box = messageArray[5].toInt()
                var complete = messageArray[6].toInt()
                var new = messageArray[7].toInt()
                var notes = messageArray[8]

                // The user id is read from preferences at send time and may be empty when none is
                // stored.
                updateCollection(sp.getString("userId", "")!!, systemId, systemVariantId, loose, manual, box, complete, new, notes)
            } else if (messageArray[0] == "CollectionOpen") {
                // Only 1 counts as open. Other numbers store false.
                if (messageArray[1].toInt() == 1) {
                    editor.putBoolean("accessoryCollectionOpen", true)
                } else {
                    editor.putBoolean("accessoryCollectionOpen", false)
                }
            } else if (messageArray[0] == "DescriptionOpen") {
                if (messageArray[1].toInt() == 1) {
                    editor.putBoolean("accessoryDescriptionOpen", true)
                } else {
                    editor.putBoolean("accessoryDescriptionOpen", false)
                }
            } else if (messageArray[0] == "Region") {
                var systemRegionId = messageArray[1].toInt()
                // The reload is posted to the UI thread inside regionSelected, because loadSystem
                // touches views.
                regionSelected(systemRegionId)
            }

            // Applies any flags staged above; commands that stage nothing apply an empty edit.
            editor.apply()
        }
    }

    /**
     * Opens a store search for the uppercased system name followed by the last loaded title. Only
     * "NES" and "SNES" have a link, so other systems open nothing.
     */
    private fun amazon() {
        var sp = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        var selectedSystem = sp.getString("selectedSystem", "nes")
        var system = selectedSystem!!.uppercase()

        if (system == "NES") {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/search?ie=UTF8&tag=AMAZON_ASSOCIATE_TAG&linkCode=ur2&linkId=AMAZON_LINK_ID_NES&camp=15121&creative=330641&index=video-games-ca&keywords=$system%20$systemTitleEncoded")))
        } else if (system == "SNES") {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/search?ie=UTF8&tag=AMAZON_ASSOCIATE_TAG&linkCode=ur2&linkId=AMAZON_LINK_ID_SNES&camp=15121&creative=330641&index=video-games-ca&keywords=$system%20$systemTitleEncoded")))
        }
    }

    /**
     * Opens a marketplace search built the same way, for every selected system.
     */
    private fun eBay() {
        var sp = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        var selectedSystem = sp.getString("selectedSystem", "nes")
        var system = selectedSystem!!.uppercase()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ebay.com/sch/i.html?_from=R40&_trksid=p2380057.m570.l1313&_nkw=$system%20$systemTitleEncoded&_sacat=0&mkcid=1&mkrid=711-53200-19255-0&siteid=0&campid=EBAY_CAMPAIGN_ID&customid=&toolid=10001&mkevt=1")))
    }

    private fun updateCollection(userId: String, systemId: Int, systemVariantId: Int, loose: Int, manual: Int, box: Int, complete: Int, new: Int, notes: String) {
        var sp = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        var selectedSystem = sp.getString("selectedSystem", "nes")!!
        // The platform number sent with the collection is 2 for "snes" and 1 for every other
        // system.
        var platform = 1
        if (selectedSystem == "snes") {
            platform = 2
        }
        var service = Service(this)
        // Passes the counts and notes to Service as one Collection record.
        var collection = Collection(0, userId, platform, 0, 0, 0, systemId, systemVariantId, loose, manual, box, complete, new, notes)
        service.updateCollection(collection)
    }

    private fun regionSelected(systemRegionId: Int) {
        // Posted to the UI thread because this is called from the JavaScript bridge thread.
        runOnUiThread {
            // Reload the system page shown (currentIndex is -1 when it is not in systemIds) for the selected region
            loadSystem(getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).getString("selectedSystemId", "")!!, systemRegionId)
        }
    }
}
