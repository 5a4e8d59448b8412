/*
 * Builds one accessory's detail page by filling an HTML template from the selected system's asset
 * folder with data read from Database, then loads the result into a WebView. onCreate registers a
 * preferences listener that shows or dismisses a blocking progress dialog as update flags change.
 * It then sets display metrics, wires the header and WebView, reads the accessory id list and the
 * selected id from preferences, and calls loadAccessory. The header arrows step through that list
 * and reload, while page scripts call back through JSInterface to open store searches, save
 * collection counts through Service, record panel states or reload in another region. Per-slide
 * values travel to the page as parallel pipe-terminated strings whose k-th entries describe the
 * same slide.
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
import android.text.TextUtils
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

import com.teldalia.ultimatenes.models.Accessory
import com.teldalia.ultimatenes.models.AccessoryRegion
import com.teldalia.ultimatenes.models.Collection
import com.teldalia.ultimatenes.shared.Database
import com.teldalia.ultimatenes.shared.Service

import java.io.InputStream
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor

class AccessoryActivity : AppCompatActivity() {

    /**
     * Cannot be cancelled by the user, so it stays up until the listener dismisses it when the
     * update flags report completion or an error.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * Set by determineScaleMetrics from isTablet; phone is always its opposite after that call.
     */
    var ipad: Boolean = false
    var largeDevice: Boolean = false
    var phone: Boolean = true
    /**
     * Writable only inside the class; when true, determineScaleMetrics replaces cssScale with the
     * floor of the scaled density, with no clamping.
     */
    var mac: Boolean = false
        private set
    /**
     * determineScaleMetrics resets these four fields to the same defaults on every call.
     */
    var scaleWidth: Double = 420.0
    var maxWidth: Double = 420.0
    var columns: Int = 4
    var tablet: String = ""
    /**
     * Chooses the stars background image in the styles placeholder, e.g. 2 gives stars-bg-2x.png;
     * determineScaleMetrics keeps it at 1 or 2 unless mac is set.
     */
    var cssScale: Int = 1
    private lateinit var topFrameLayout: ConstraintLayout
    private lateinit var webView: WebView
    private lateinit var titleTextView: TextView
    private lateinit var database: Database
    /**
     * Order of this list is the order the left and right arrows walk, wrapping at both ends.
     */
    var accessoryIds: List<String> = listOf()
    /**
     * Comes from indexOf, so it is -1 when the selected id is not in accessoryIds.
     */
    var currentIndex: Int = 0
    /**
     * URL-encoded title followed directly by the URL-encoded search params, with no separator;
     * appended to the store search keywords.
     */
    var accessoryTitleEncoded: String = ""
    /**
     * Screen width in scaled-density units; loadAccessory maps it to the page viewport width.
     */
    var screenWidth: Int = 0
    /**
     * Captured at the start of each loadAccessory and restored in onPageFinished, so changing
     * region or accessory keeps the reader's place on the page.
     */
    var scrollPosition: Int = 0

    /**
     * Reacts only to the two completion keys and rereads them from the file. Example:
     * apiUpdateCompleted set false shows the dialog; set true while userDataUpdateCompleted is
     * false starts a user data refresh, and the dialog stays until userDataUpdateCompleted turns
     * true.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        val userPrefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        if (key == "apiUpdateCompleted" && !userPrefs.getBoolean("apiUpdateCompleted", false)) {
            // The change can be reported off the UI thread, so showing is posted; it is skipped
            // while finishing, because showing a dialog for a finishing activity can fail.
            runOnUiThread {
                if (!isFinishing) {
                    dialog.show()
                }
            }
        } else if (key == "apiUpdateCompleted" && userPrefs.getBoolean("apiUpdateCompleted", false)) {
            // The user data refresh is chained after the API update, so the dialog remains up
            // through both steps.
            if (!userPrefs.getBoolean("userDataUpdateCompleted", false)) {
                database.updateUserData(false)
            } else if (userPrefs.getBoolean("apiCallError", false)) {
                if (dialog.isShowing) {
                    runOnUiThread { dialog.dismiss() }
                }
            } else {
                if (dialog.isShowing) {
                    runOnUiThread { dialog.dismiss() }
                }
            }
        } else if (key == "userDataUpdateCompleted" && userPrefs.getBoolean("userDataUpdateCompleted", false)) {
            if (dialog.isShowing) {
                runOnUiThread { dialog.dismiss() }
            }
        }
    }

    /**
     * Order matters: determineScaleMetrics sets screenWidth and cssScale, and configureHeader and
     * configureWebView assign the lateinit views, all before loadAccessory reads them; database is
     * assigned just before the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accessory)
        // Created before the listener is registered, since the listener shows and dismisses it.
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val preferences: SharedPreferences? = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        // The listener is held in a field because SharedPreferences keeps only weak references to
        // listeners; onDestroy unregisters it.
        preferences?.registerOnSharedPreferenceChangeListener(listener)
        determineScaleMetrics()
        configureHeader()
        configureWebView()
        val prefs: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val accessoryIdsStrings: String = prefs.getString("accessoryIds", "")!!
        // Empty pieces are dropped, e.g. "12;7;" gives ["12", "7"] and an empty string gives an
        // empty list.
        accessoryIds = accessoryIdsStrings.split(";").filter { it != "" }
        val selectedAccessoryId: String = prefs.getString("selectedAccessoryId", "")!!
        currentIndex = accessoryIds.indexOf(selectedAccessoryId)
        database = Database(this)
        // Region 0 asks for the accessory's own region.
        loadAccessory(prefs.getString("selectedAccessoryId", "")!!, 0)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no change reaches a destroyed activity.
        getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener)
        super.onDestroy()
    }

    /**
     * Base64.DEFAULT wraps long output with line breaks and pads with '='; the decoder below reads
     * the text back as UTF-8.
     */
    fun String.toBase64(): String = Base64.encode(this.toByteArray(), Base64.DEFAULT).toString(StandardCharsets.UTF_8)
    fun String.fromBase64(): String = Base64.decode(this, Base64.DEFAULT).toString(StandardCharsets.UTF_8)

    /**
     * Reads the template and replaces each {placeholder} with escaped text or generated HTML.
     * Slides are the base accessory (omitted when another region is requested) followed by the
     * variants of the selected region. accessoryRegionId 0 means the accessory's own region.
     */
    private fun loadAccessory(accessoryId: String, accessoryRegionId: Int) {
        // Saved before the content is replaced, since loading resets the scroll.
        scrollPosition = webView.scrollY

        val userPrefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val selectedSystem: String = userPrefs.getString("selectedSystem", "nes")!!
        // The template is per system, e.g. "nes/accessory.html"; the same folder is the base URL
        // when the page is loaded.
        val htmlTemplate: InputStream = assets.open(selectedSystem + "/accessory.html")
        // The buffer is sized from available() and filled by a single read.
        val buffer = ByteArray(htmlTemplate.available())
        htmlTemplate.read(buffer)
        htmlTemplate.close()
        val accessory: Accessory = database.accessoryWithAccessoryId(accessoryId)
        var accessoryTitle: String = accessory.accessoryTitle
        var accessoryRegionIdTemp: Int = accessoryRegionId
        // Asking for the accessory's own region is treated like 0, e.g. own region 1 and argument
        // 1 both give 0 here.
        if (accessoryRegionIdTemp == 0 || (accessoryRegionIdTemp == accessory.accessoryRegionId)) {
            accessoryRegionIdTemp = 0
        }
        accessoryTitleEncoded = URLEncoder.encode(accessoryTitle, "UTF-8")
        val accessorySearchParams: String = accessory.accessorySearchParams
        accessoryTitleEncoded += URLEncoder.encode(accessorySearchParams, "UTF-8")
        database.updateSharedData(true)
        database.updateUserData(true)
        val sharedData = database.sharedDataWithAccessoryId(accessory.accessoryId)
        val userData = database.userDataCollectionWithAccessoryId(accessory.accessoryId)
        // Clamps the viewport: a width of 360 gives "400", 600 gives "500", and 450 keeps
        // "device-width".
        val viewportWidth: String = if (screenWidth > 500) "500" else if (screenWidth < 400) "400" else "device-width"
        // Fill the HTML template placeholders with the accessory's data
        var outputString: String = String(buffer)
        outputString = outputString.replace("{viewportWidth}", viewportWidth)
        outputString = outputString.replace("{styles}", ".top { background-image: url('img/shared/stars-bg-"
                + cssScale + "x.png') !important; } .accessory { background-image: url('img/accessory/"
                + accessory.accessoryId + ".webp') !important;}"
        )

        // The accessory's own region is added first, so it is the first tab and supplies
        // defaultRegionName.
        val regions = ArrayList<AccessoryRegion>()
        regions.add(database.accessoryRegionWithAccessoryRegionId(accessory.accessoryRegionId))
        outputString = outputString.replace("{defaultRegionName}", TextUtils.htmlEncode(regions[0].accessoryRegionName))

        // Adds each variant region once, in first-seen order, e.g. own region 1 with variants in
        // 1, 2, 2, 3 gives tabs 1, 2, 3.
        for (variant in database.accessoryVariantsWithAccessoryId(accessory.accessoryId)) {
            var match: Boolean = false
            for (r in regions) {
                if (r.accessoryRegionId == variant.accessoryRegionId) {
                    match = true
                }
            }
            if (!match) {
                regions.add(database.accessoryRegionWithAccessoryRegionId(variant.accessoryRegionId))
            }
        }

        // 0 resolves to the accessory's own region; any other id is used as passed in.
        val selectedRegion: Int = if (accessoryRegionIdTemp == 0) {
            accessory.accessoryRegionId
        } else {
            accessoryRegionId
        }

        var regionsIdsHTML = ""
        for (region in regions) {
            // Each tab calls the page's selectRegion with its id, and only the tab equal to
            // selectedRegion gets the region-selected class.
            val accessoryRegion: AccessoryRegion = database.accessoryRegionWithAccessoryRegionId(region.accessoryRegionId)
            val regionName: String = TextUtils.htmlEncode(accessoryRegion.accessoryRegionName)
            regionsIdsHTML += "<div onclick=\"selectRegion(" + region.accessoryRegionId+ ");\" class=\"region${if (region.accessoryRegionId == selectedRegion) " region-selected" else ""}\">" + regionName +"</div>"
        }
        outputString = outputString.replace("{accessoryRegions}", regionsIdsHTML)
        outputString = outputString.replace("{accessoryId}", accessory.accessoryId.toString())

        // Parallel lists in which every entry ends with "|", so entry k of each describes slide k.
        var accessoryTitles = ""
        var accessoryReleaseDatesYears = ""
        var accessoryReleaseDatesMonths = ""
        var accessoryDeveloperIds = ""
        var accessoryVariantIds = ""

        var accessoryIndex = 0
        var accessories = ""

        var isOtherRegion: Boolean = false
        // Uses the raw argument: true only for a region other than the accessory's own, which
        // leaves the base accessory out so only that region's variants appear.
        if (accessoryRegionId != 0 && accessoryRegionId != accessory.accessoryRegionId) {
            isOtherRegion = true
        }

        if (!isOtherRegion) {
            accessoryTitles += accessory.accessoryTitle + "|"
            accessoryReleaseDatesYears += accessory.accessoryReleaseDateYear.toString() + "|"
            accessoryReleaseDatesMonths += accessory.accessoryReleaseDateMonth.toString() + "|"
            accessoryDeveloperIds += accessory.accessoryDeveloperIds + "|"
            accessoryIndex += 1
            accessories += "<div class=\"accessory\" style=\"background-image: url('img/accessory/" + accessory.accessoryId + ".webp') !important;\"></div>"
        }

        if (!isOtherRegion) {
            // Variant id 0 stands for the base accessory in the variant id list and in the
            // collection lookup below.
            accessoryVariantIds += "0|"
        }

        // Becomes "true" once there are two slides, e.g. base plus one variant; another region
        // with a single variant stays "false".
        var multipleAccessories = "false"

        for (variant in database.accessoryVariantsWithAccessoryIdAccessoryRegionId(accessory.accessoryId, selectedRegion)) {
            // Each variant field falls back to the accessory's value when it is empty or 0.
            accessoryTitles += if (variant.accessoryVariantTitle != "") { variant.accessoryVariantTitle + "|" } else { accessory.accessoryTitle + "|" }
            accessoryReleaseDatesYears += if (variant.accessoryVariantReleaseDateYear != 0) { variant.accessoryVariantReleaseDateYear.toString() + "|" } else { accessory.accessoryReleaseDateYear.toString() + "|" }
            accessoryReleaseDatesMonths += if (variant.accessoryVariantReleaseDateMonth != 0) { variant.accessoryVariantReleaseDateMonth.toString() + "|" } else { accessory.accessoryReleaseDateMonth.toString() + "|" }
            accessoryDeveloperIds += if (variant.accessoryDeveloperIds != "") { variant.accessoryDeveloperIds + "|" } else { accessory.accessoryDeveloperIds + "|" }
            accessoryVariantIds += variant.accessoryVariantId.toString() + "|"
            accessoryIndex += 1
            // Variant images are named "<accessoryId>-<variantId>.webp"; the base image has no
            // suffix.
            accessories += "<div class=\"accessory\" style=\"background-image: url('img/accessory/" + accessory.accessoryId.toString() + "-" + variant.accessoryVariantId.toString() + ".webp') !important;\"></div>"

            if (accessoryIndex > 1) {
                multipleAccessories = "true"
            }
        }

        outputString = outputString.replace("{accessoryVariantIds}", accessoryVariantIds)
        outputString = outputString.replace("{accessories}", accessories)
        outputString = outputString.replace("{accessoryDots}", multipleAccessories)
        // The first slide gives the header title; with no slides at all, the split yields an empty
        // string.
        outputString = outputString.replace("{accessoryTitle}", TextUtils.htmlEncode(accessoryTitles.split("|")[0]))
        outputString = outputString.replace("{accessoryTitles}", TextUtils.htmlEncode(accessoryTitles))
        titleTextView.text = accessoryTitles.split("|")[0]
        // Escaping runs before the newline conversion so the inserted <br/> tags are not escaped.
        outputString = outputString.replace("{accessoryDescription}", TextUtils.htmlEncode(accessory.accessoryDescription).replace("\n", "<br/>"))

        // "N/R" is shown when the availability id is 0; otherwise the name is looked up.
        var accessoryAvailability: String = "N/R"
        if (accessory.accessoryAvailabilityId != 0) {
            accessoryAvailability = database.accessoryAvailabilityWithAccessoryAvailabilityId(accessory.accessoryAvailabilityId).accessoryAvailabilityName
        }

        outputString = outputString.replace("{accessoryAvailability}", TextUtils.htmlEncode(accessoryAvailability))

        // Each slide's entry is a semicolon list of developer ids, rewritten as names joined by ",
        // ", e.g. "3;5" becomes "A, B"; dropLast(2) strips the trailing separator.
        val developerIdsList = accessoryDeveloperIds.split("|").filter { it != "" }
        accessoryDeveloperIds = ""
        for (developerIds in developerIdsList) {
            var value = ""
            for (developerId in developerIds.split(";")) {
                if (developerId != "") {
                    value += database.accessoryDeveloperWithAccessoryDeveloperId(developerId.toInt()).accessoryDeveloperName + ", "
                }
            }
            accessoryDeveloperIds += value.dropLast(2) + "|"
        }
        // Only the first name of the first slide goes here, all of that slide's names go in
        // accessoryDevelopers, and every slide's names go in expandedDevelopers.
        outputString = outputString.replace("{accessoryDeveloper}", TextUtils.htmlEncode(accessoryDeveloperIds.split("|")[0].split(", ")[0]))
        outputString = outputString.replace("{accessoryDevelopers}", TextUtils.htmlEncode(accessoryDeveloperIds.split("|")[0]))
        outputString = outputString.replace("{expandedDevelopers}", TextUtils.htmlEncode(accessoryDeveloperIds))

        // Months are filtered and years are not; i walks both in step, e.g. months "3|0|" and
        // years "1988|1990|" give "March 1988|1990|". Month 0 gives the year alone, and values
        // above 12 add no entry.
        val accessoryReleaseDateMonthsList = accessoryReleaseDatesMonths.split("|").filter { it != "" }
        val accessoryReleaseDateYearsList = accessoryReleaseDatesYears.split("|")
        var i = 0
        var accessoryReleaseDates = ""
        for (month in accessoryReleaseDateMonthsList) {
            when (month.toInt()) {
                0 -> {
                    accessoryReleaseDates += accessoryReleaseDateYearsList[i] + "|"
                }
                1 -> {
                    accessoryReleaseDates += "January " + accessoryReleaseDateYearsList[i] + "|"
                }
                2 -> {
                    accessoryReleaseDates += "February " + accessoryReleaseDateYearsList[i] + "|"
                }
                3 -> {
                    accessoryReleaseDates += "March " + accessoryReleaseDateYearsList[i] + "|"
                }
                4 -> {
                    accessoryReleaseDates += "April " + accessoryReleaseDateYearsList[i] + "|"
                }
                5 -> {
                    accessoryReleaseDates += "May " + accessoryReleaseDateYearsList[i] + "|"
                }
                6 -> {
                    accessoryReleaseDates += "June " + accessoryReleaseDateYearsList[i] + "|"
                }
                7 -> {
                    accessoryReleaseDates += "July " + accessoryReleaseDateYearsList[i] + "|"
                }
                8 -> {
                    accessoryReleaseDates += "August " + accessoryReleaseDateYearsList[i] + "|"
                }
                9 -> {
                    accessoryReleaseDates += "September " + accessoryReleaseDateYearsList[i] + "|"
                }
                10 -> {
                    accessoryReleaseDates += "October " + accessoryReleaseDateYearsList[i] + "|"
                }
                11 -> {
                    accessoryReleaseDates += "November " + accessoryReleaseDateYearsList[i] + "|"
                }
                12 -> {
                    accessoryReleaseDates += "December " + accessoryReleaseDateYearsList[i] + "|"
                }
            }
            i += 1
        }

        outputString = outputString.replace("{accessoryReleaseDate}", accessoryReleaseDates.split("|")[0])
        outputString = outputString.replace("{expandedReleaseDates}", accessoryReleaseDates)

        // Starts at 0 when the first entry is the base "0", so that entry matches the accessory's
        // variant-0 row. Later entries match by variant id, e.g. "0|4|7|" looks up base, then 4,
        // then 7.
        var accessoryVariantIdIndex = if (accessoryVariantIds.split("|")[0] != "0") 1 else 0
        val accessoryVariantIdsList = accessoryVariantIds.split("|").filter { it != "" }
        var collectionLooseValues = ""
        var collectionManualValues = ""
        var collectionBoxValues = ""
        var collectionCompleteValues = ""
        var collectionNewValues = ""
        var collectionNotesValues = ""
        for (accessoryVariantId in accessoryVariantIdsList) {
            var loose = ""
            var manual = ""
            var box = ""
            var complete = ""
            var new = ""
            var notes = ""
            // If several rows match, the last one wins.
            if (userData != null && userData.size > 0) {
                for (row in userData) {
                    if (accessoryVariantIdIndex == 0) {
                        if (row.accessoryId == accessory.accessoryId && row.accessoryVariantId == 0) {
                            loose = row.loose.toString()
                            manual = row.manual.toString()
                            box = row.box.toString()
                            complete = row.complete.toString()
                            new = row.new.toString()
                            notes = row.notes.toString()
                        }
                    } else {
                        if (row.accessoryVariantId == accessoryVariantId.toInt()) {
                            loose = row.loose.toString()
                            manual = row.manual.toString()
                            box = row.box.toString()
                            complete = row.complete.toString()
                            new = row.new.toString()
                            notes = row.notes.toString()
                        }
                    }
                }
            }
            // An empty loose means no row matched, so that slide shows zero counts and empty
            // notes.
            if (loose == "") {
                loose = "0"
                manual = "0"
                box = "0"
                complete = "0"
                new = "0"
                notes = ""
            }
            collectionLooseValues += loose + "|"
            collectionManualValues += manual + "|"
            collectionBoxValues += box + "|"
            collectionCompleteValues += complete + "|"
            collectionNewValues += new + "|"
            collectionNotesValues += notes + "|"
            accessoryVariantIdIndex += 1
        }
        outputString = outputString.replace("{collectionLooseTotals}", collectionLooseValues)
        outputString = outputString.replace("{collectionManualTotals}", collectionManualValues)
        outputString = outputString.replace("{collectionBoxTotals}", collectionBoxValues)
        outputString = outputString.replace("{collectionCompleteTotals}", collectionCompleteValues)
        outputString = outputString.replace("{collectionNewTotals}", collectionNewValues)
        // Notes are free text, so they are HTML-escaped before insertion.
        outputString = outputString.replace("{collectionNotes}", TextUtils.htmlEncode(collectionNotesValues))

        var mediaRowHTML = ""
        // Each media id adds a title row and an image row; "../shared/media/" resolves from the
        // system folder to the shared media assets.
        if (accessory.mediaIds != "") {
            for (mediaId in accessory.mediaIds.split(";")) {
                if (mediaId != "") {
                    mediaRowHTML += "<div class=\"row header\"><div class=\"label\">" + TextUtils.htmlEncode(database.mediaWithMediaId(mediaId.toInt()).mediaTitle) + "</div></div>"
                    mediaRowHTML += "<div class=\"row media\"><img src=\"../shared/media/" + mediaId + ".webp\"></div>"
                }
            }
        }
        outputString = outputString.replace("{mediaRows}", mediaRowHTML)

        var pricingHTML = ""

        // Each price row is emitted only for a positive value and formatted as US currency, e.g.
        // 12.5 gives "$12.50"; otherwise the placeholder becomes empty.
        if (sharedData.priceLoose > 0) {
            val format = NumberFormat.getCurrencyInstance(Locale.US)
            format.maximumFractionDigits = 2
            pricingHTML = "<div class=\"row\"><div class=\"label\">Loose Estimated Value</div><div class=\"value\">" + format.format(sharedData.priceLoose) + "</div></div>"
        }
        outputString = outputString.replace("{accessoryPriceLoose}", pricingHTML)

        pricingHTML = ""
        if (sharedData.priceComplete > 0) {
            val format = NumberFormat.getCurrencyInstance(Locale.US)
            format.maximumFractionDigits = 2
            pricingHTML = "<div class=\"row\"><div class=\"label\">Complete Estimated Value</div><div class=\"value\">" + format.format(sharedData.priceComplete) + "</div></div>"
        }
        outputString = outputString.replace("{accessoryPriceComplete}", pricingHTML)

        pricingHTML = ""
        if (sharedData.priceNew > 0) {
            val format = NumberFormat.getCurrencyInstance(Locale.US)
            format.maximumFractionDigits = 2
            pricingHTML = "<div class=\"row\"><div class=\"label\">New Estimated Value</div><div class=\"value\">" + format.format(sharedData.priceNew) + "</div></div>"
        }
        outputString = outputString.replace("{accessoryPriceNew}", pricingHTML)

        // The base URL is the system's asset folder, so the relative img/ paths resolve inside it;
        // when loading ends, onPageFinished restores scrollPosition.
        webView.loadDataWithBaseURL("file:///android_asset/" + selectedSystem + "/", outputString, "text/html", "utf-8", null)
    }

    /**
     * True for large and xlarge screen layouts, since the size bits are compared as ordered
     * values.
     */
    fun isTablet(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Rebuilds every metric from the current display; must run before loadAccessory, which reads
     * screenWidth and cssScale.
     */
    private fun determineScaleMetrics() {
        ipad = isTablet(this)
        phone = !isTablet(this)
        largeDevice = false
        scaleWidth = 420.0
        maxWidth = 420.0
        columns = 4
        tablet = ""

        // Example: 1080 pixels at a scaled density of 2.625 gives 411.
        screenWidth = (resources.displayMetrics.widthPixels / resources.displayMetrics.scaledDensity).toInt()

        // Truncated and then clamped to 1..3, e.g. 2.625 gives 2 and 0.75 gives 1.
        cssScale = resources.displayMetrics.scaledDensity.toInt()
        if (cssScale < 1) {
            cssScale = 1
        } else if (cssScale > 3) {
            cssScale = 3
        }

        // A phone whose density is between 1 and 2, e.g. 1.5, truncates to 1 and is raised to 2; a
        // tablet at 1.5 keeps 1.
        if (cssScale == 1 && phone && resources.displayMetrics.scaledDensity > 1) {
            cssScale = 2
        }

        // Combined with the clamp above, any density of 3 or more ends at 2.
        if (cssScale == 3) {
            Log.d("JB", "CSS SCALE DOWNGRADED FROM 3 > 2")
            cssScale = 2
        }

        Log.d("JB", "CSS SCALE: " + cssScale)
        if (mac) {
            cssScale = floor(resources.displayMetrics.scaledDensity.toDouble()).toInt()
        }
    }

    /**
     * The header color depends on the system: red for nes, purple for snes, and any other system
     * keeps the layout's color.
     */
    private fun configureHeader() {
        val prefs: SharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
        val system: String = prefs.getString("selectedSystem", "nes")!!
        topFrameLayout = findViewById<ConstraintLayout>(R.id.topFrameLayout)
        if (system == "nes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        } else if (system == "snes") {
            topFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.purple))
        }

        val close: ImageView = findViewById(R.id.closeImageView)
        // Each button dims on press and acts on release; returning true consumes the whole
        // gesture.
        close.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                view.alpha = 0.5f
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.alpha = 1f
                finish()
                // Plays the stationary and slide animations as the screen closes.
                overridePendingTransition(R.anim.stationary, R.anim.slide_in_bottom)
            }
            true
        }

        val left: ImageView = findViewById(R.id.leftImageView)
        left.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                view.alpha = 0.5f
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.alpha = 1f
                // Wraps to the end, e.g. with five ids index 0 becomes 4; from -1 it also lands on
                // the last id.
                currentIndex -= 1
                if (currentIndex < 0) {
                    currentIndex = accessoryIds.size - 1
                }
                // Saving the new id matters because regionSelected reloads whatever
                // selectedAccessoryId holds.
                val editor = prefs.edit()
                editor.putString("selectedAccessoryId", accessoryIds[currentIndex])
                editor.apply()
                loadAccessory(accessoryIds[currentIndex], 0)
            }
            true
        }
        val right: ImageView = findViewById(R.id.rightImageView)
        right.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                view.alpha = 0.5f
            } else if (motionEvent.action == MotionEvent.ACTION_UP) {
                view.alpha = 1f

                // Wraps to the start, e.g. the last index becomes 0, and -1 becomes 0.
                currentIndex += 1
                if (currentIndex > accessoryIds.size - 1) {
                    currentIndex = 0
                }
                val editor = prefs.edit()
                editor.putString("selectedAccessoryId", accessoryIds[currentIndex])
                editor.apply()
                loadAccessory(accessoryIds[currentIndex], 0)
            }
            true
        }
        // loadAccessory sets this view's text to the first slide's title.
        titleTextView = findViewById<TextView>(R.id.titleTextView)
    }

    private fun configureWebView() {
        webView = findViewById(R.id.webView)
        webView.setBackgroundColor(Color.parseColor("#111111"))
        // The template's scripts need JavaScript, including their calls into appInterface.
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // Fixed at 100 so the system font size does not change the page layout.
        webView.settings.textZoom = 100
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Exposes JSInterface to page scripts as window.appInterface; only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(JSInterface(), "appInterface")

        // Remote debugging of the page is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled(0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)

        webView.setWebViewClient(object : WebViewClient() {
            // Runs after every load, including region and arrow reloads: fades the page in, shows
            // it, and restores the saved scroll offset.
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                view.startAnimation(AnimationUtils.loadAnimation(baseContext, R.anim.fade_in))
                view.visibility = View.VISIBLE
                webView.scrollY = scrollPosition
            }
        })
    }

    /**
     * Messages are "|"-separated with the action first, e.g.
     * "Collection|accessoryId|variantId|loose|manual|box|complete|new|notes", "CollectionOpen|1"
     * or "Region|2". Numeric fields are parsed with toInt, which throws on bad input. Calls arrive
     * off the UI thread.
     */
    inner class JSInterface {
        @JavascriptInterface
        fun postMessage(message: String) {
            val query = message.split("|")
            val prefs = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            if (query[0] == "Amazon") {
                amazon()
            } else if (query[0] == "eBay") {
                eBay()
            } else if (query[0] == "Collection") {
                val accessoryId = query[1].toInt()
                val accessoryVariantId = query[2].toInt()
                val loose = query[3].toInt()
                val manual = query[4].toInt()
                val box = query[5].toInt()
                val complete = query[6].toInt()
                val new = query[7].toInt()
                val notes = query[8]
                updateCollection(prefs.getString("userId", "")!!, accessoryId, accessoryVariantId, loose, manual, box, complete, new, notes)
            } else if (query[0] == "CollectionOpen") {
                // "1" records the panel as open; any other number records it as closed.
                if (query[1].toInt() == 1) {
                    editor.putBoolean("accessoryCollectionOpen", true)
                } else {
                    editor.putBoolean("accessoryCollectionOpen", false)
                }
            } else if (query[0] == "DescriptionOpen") {
                if (query[1].toInt() == 1) {
                    editor.putBoolean("accessoryDescriptionOpen", true)
                } else {
                    editor.putBoolean("accessoryDescriptionOpen", false)
                }
            } else if (query[0] == "Region") {
                regionSelected(query[1].toInt())
            }
            // Applied after every message; only the two open-state branches put values.
            editor.apply()
        }
    }

    /**
     * Keywords are the uppercased system, an encoded space, then accessoryTitleEncoded, e.g.
     * "NES%20" plus the title; systems other than nes and snes open nothing.
     */
    private fun amazon() {
        val selectedSystem: String = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).getString("selectedSystem", "nes")!!
        var system: String = selectedSystem.uppercase()
        val uri: Uri
        if (system == "nes".uppercase()) {
            uri = Uri.parse("https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_NES_LINK_ID&camp=15121&creative=330641&index=video-games-ca&keywords=" + system + "%20" + accessoryTitleEncoded)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } else if (system == "snes".uppercase()) {
            uri = Uri.parse("https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_SNES_LINK_ID&camp=15121&creative=330641&index=video-games-ca&keywords=" + system + "%20" + accessoryTitleEncoded)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    /**
     * Builds the same keywords as the Amazon search and opens them for any system.
     */
    private fun eBay() {
        val selectedSystem: String = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).getString("selectedSystem", "nes")!!
        var system: String = selectedSystem.uppercase()
        val uri = Uri.parse("https://www.ebay.com/sch/i.html?_from=R40&_trksid=p2380057.m570.l1313&_nkw=" + system + "%20" + accessoryTitleEncoded + "&_sacat=0&mkcid=1&mkrid=711-53200-19255-0&siteid=0&campid=YOUR_CAMPAIGN_ID&customid=&toolid=10001&mkevt=1")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }

    /**
     * snes maps to platform 2 and every other system to 1; the Collection's remaining slots are
     * passed as 0.
     */
    private fun updateCollection(userId: String, accessoryId: Int, accessoryVariantId: Int, loose: Int, manual: Int, box: Int, complete: Int, new: Int, notes: String) {
        val selectedSystem: String = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).getString("selectedSystem", "nes")!!
        val platformId: Int = if (selectedSystem == "snes") 2 else 1
        val service = Service(this)
        service.updateCollection(Collection(0, userId, platformId, 0, accessoryId, accessoryVariantId, 0, 0, loose, manual, box, complete, new, notes))
    }

    private fun regionSelected(accessoryRegionId: Int) {
        // JavaScript interface calls arrive off the UI thread, and loadAccessory touches views, so
        // the reload is posted to the UI thread. It reloads the accessory shown, whose id is
        // selectedAccessoryId (currentIndex is -1 when it is not in accessoryIds).
        runOnUiThread { loadAccessory(getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE).getString("selectedAccessoryId", "")!!, accessoryRegionId) }
    }
}
