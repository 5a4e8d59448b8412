package com.teldalia.ultimatenes

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.teldalia.ultimatenes.models.Game
import com.teldalia.ultimatenes.models.GamePublisher
import com.teldalia.ultimatenes.models.SharedData
import com.teldalia.ultimatenes.shared.Database
import kotlin.math.ceil

/**
 * Renders the game list as HTML in a WebView, either as list rows or as shelves in a grid.
 */
class MainActivity : AppCompatActivity() {

	/**
	 * Used for the paid preference key, the upper-cased id of each shared-data entry and the asset
	 * base path.
	 */
	var selectedSystem = ""
	var selectedSystemPaid = false
	var scaleMetricsDetermined = false
	var maxWidth = 420.0
	/**
	 * Games per shelf row in grid mode. It also sets how many shelves are drawn.
	 */
	var columns = 4
	var tablet: String = ""
	/**
	 * Inserted into CSS class and image names as "<n>x", for example "box3-2x".
	 */
	var cssScale: Int = 1
	private var database: Database? = null
	var largeDevice: Boolean = false
	lateinit var imageCache: ImageCache
	var html: String = ""
	var games = ArrayList<Game>()
	var gamePublishers = ArrayList<GamePublisher>()
	lateinit var filterImageView: ImageView
	lateinit var sortImageView: ImageView
	lateinit var gamesWebView: WebView
	lateinit var totalTextView: TextView
	lateinit var filterTotalTextView: TextView
	lateinit var filterDescriptionTextView: TextView
	val dbFile = "teldalia.ultimatenes.sqlite"
	var searchString: String = ""

	var sharedData = ArrayList<SharedData>()

	/**
	 * Rebuilds the whole games page. The order is: read the paid flag, refresh data, query,
	 * filter, sort, write HTML, store the playable ids, load the WebView.
	 */
	fun loadGames() {
		// Runs first so maxWidth, columns, tablet, cssScale and largeDevice are set before the
		// HTML uses them.
		this.determineScaleMetrics()
		var sharedPreferences = getSharedPreferences("com.teldalia.ultimatenes", Context.MODE_PRIVATE)

		// The paid flag is read only for "nes" and "snes". Any other system keeps its previous
		// value.
		if (this.selectedSystem == "nes") {
			this.selectedSystemPaid = sharedPreferences.getBoolean("paidNES", false)
		} else if (this.selectedSystem == "snes") {
			this.selectedSystemPaid = sharedPreferences.getBoolean("paidSNES", false)
		}

		// Both refreshes run before the games() query. The `!!` throws if database was never
		// assigned.
		this.database!!.updateSharedData(true)

		this.database!!.updateUserData(true)

		var games = this.database!!.games(searchString)

		val gameFilter = sharedPreferences.getString("gameFilter", "allGames")

		// Only the three user-data filters remove games here. The other filter values only change
		// the icon and label below.
		when (gameFilter) {
			"myCollection" -> {
				val updatedGames = ArrayList<Game>()

				for (game in games) {
					var gameExist = false

					val userDataCollection = game.userDataCollection

					// Kept when any of the first eight entries owns at least one item
					if ((userDataCollection != null && userDataCollection.isNotEmpty() && (userDataCollection[0].loose > 0 || userDataCollection[0].manual > 0 || userDataCollection[0].box > 0 || userDataCollection[0].complete > 0 || userDataCollection[0].new > 0)) ||
						((userDataCollection?.size ?: 0) > 1 && ((userDataCollection?.get(1)?.loose ?: 0) > 0 || (userDataCollection?.get(1)?.manual ?: 0) > 0 || (userDataCollection?.get(1)?.box ?: 0) > 0 || (userDataCollection?.get(1)?.complete ?: 0) > 0 || (userDataCollection?.get(1)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 2 && ((userDataCollection?.get(2)?.loose ?: 0) > 0 || (userDataCollection?.get(2)?.manual ?: 0) > 0 || (userDataCollection?.get(2)?.box ?: 0) > 0 || (userDataCollection?.get(2)?.complete ?: 0) > 0 || (userDataCollection?.get(2)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 3 && ((userDataCollection?.get(3)?.loose ?: 0) > 0 || (userDataCollection?.get(3)?.manual ?: 0) > 0 || (userDataCollection?.get(3)?.box ?: 0) > 0 || (userDataCollection?.get(3)?.complete ?: 0) > 0 || (userDataCollection?.get(3)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 4 && ((userDataCollection?.get(4)?.loose ?: 0) > 0 || (userDataCollection?.get(4)?.manual ?: 0) > 0 || (userDataCollection?.get(4)?.box ?: 0) > 0 || (userDataCollection?.get(4)?.complete ?: 0) > 0 || (userDataCollection?.get(4)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 5 && ((userDataCollection?.get(5)?.loose ?: 0) > 0 || (userDataCollection?.get(5)?.manual ?: 0) > 0 || (userDataCollection?.get(5)?.box ?: 0) > 0 || (userDataCollection?.get(5)?.complete ?: 0) > 0 || (userDataCollection?.get(5)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 6 && ((userDataCollection?.get(6)?.loose ?: 0) > 0 || (userDataCollection?.get(6)?.manual ?: 0) > 0 || (userDataCollection?.get(6)?.box ?: 0) > 0 || (userDataCollection?.get(6)?.complete ?: 0) > 0 || (userDataCollection?.get(6)?.new ?: 0) > 0)) ||
						((userDataCollection?.size ?: 0) > 7 && ((userDataCollection?.get(7)?.loose ?: 0) > 0 || (userDataCollection?.get(7)?.manual ?: 0) > 0 || (userDataCollection?.get(7)?.box ?: 0) > 0 || (userDataCollection?.get(7)?.complete ?: 0) > 0 || (userDataCollection?.get(7)?.new ?: 0) > 0))) {
						gameExist = true
					}

					if (gameExist) {
						updatedGames.add(game)
					}
				}

				// The filtered copy replaces the list used for sorting and rendering.
				games = ArrayList<Game>(updatedGames)
			}
			"myDuplicates" -> {
				val updatedGames = ArrayList<Game>()

				for (game in games) {
					var gameExist = false

					val userDataCollection = game.userDataCollection

					// Kept when any of the first eight entries owns more than one of an item
					if ((userDataCollection != null && userDataCollection.isNotEmpty() && (userDataCollection[0].loose > 1 || userDataCollection[0].manual > 1 || userDataCollection[0].box > 1 || userDataCollection[0].complete > 1 || userDataCollection[0].new > 1)) ||
						((userDataCollection?.size ?: 0) > 1 && ((userDataCollection?.get(1)?.loose ?: 0) > 1 || (userDataCollection?.get(1)?.manual ?: 0) > 1 || (userDataCollection?.get(1)?.box ?: 0) > 1 || (userDataCollection?.get(1)?.complete ?: 0) > 1 || (userDataCollection?.get(1)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 2 && ((userDataCollection?.get(2)?.loose ?: 0) > 1 || (userDataCollection?.get(2)?.manual ?: 0) > 1 || (userDataCollection?.get(2)?.box ?: 0) > 1 || (userDataCollection?.get(2)?.complete ?: 0) > 1 || (userDataCollection?.get(2)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 3 && ((userDataCollection?.get(3)?.loose ?: 0) > 1 || (userDataCollection?.get(3)?.manual ?: 0) > 1 || (userDataCollection?.get(3)?.box ?: 0) > 1 || (userDataCollection?.get(3)?.complete ?: 0) > 1 || (userDataCollection?.get(3)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 4 && ((userDataCollection?.get(4)?.loose ?: 0) > 1 || (userDataCollection?.get(4)?.manual ?: 0) > 1 || (userDataCollection?.get(4)?.box ?: 0) > 1 || (userDataCollection?.get(4)?.complete ?: 0) > 1 || (userDataCollection?.get(4)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 5 && ((userDataCollection?.get(5)?.loose ?: 0) > 1 || (userDataCollection?.get(5)?.manual ?: 0) > 1 || (userDataCollection?.get(5)?.box ?: 0) > 1 || (userDataCollection?.get(5)?.complete ?: 0) > 1 || (userDataCollection?.get(5)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 6 && ((userDataCollection?.get(6)?.loose ?: 0) > 1 || (userDataCollection?.get(6)?.manual ?: 0) > 1 || (userDataCollection?.get(6)?.box ?: 0) > 1 || (userDataCollection?.get(6)?.complete ?: 0) > 1 || (userDataCollection?.get(6)?.new ?: 0) > 1)) ||
						((userDataCollection?.size ?: 0) > 7 && ((userDataCollection?.get(7)?.loose ?: 0) > 1 || (userDataCollection?.get(7)?.manual ?: 0) > 1 || (userDataCollection?.get(7)?.box ?: 0) > 1 || (userDataCollection?.get(7)?.complete ?: 0) > 1 || (userDataCollection?.get(7)?.new ?: 0) > 1))) {
						gameExist = true
					}

					if (gameExist) {
						updatedGames.add(game)
					}
				}

				games = ArrayList<Game>(updatedGames)
			}
			"myWantedList" -> {
				val updatedGames = ArrayList<Game>()

				for (game in games) {
					var gameExist = false

					val userDataCollection = game.userDataCollection

					// Kept when any of the first eight entries has a negative (wanted) count
					if ((userDataCollection != null && userDataCollection.isNotEmpty() && (userDataCollection[0].loose < 0 || userDataCollection[0].manual < 0 || userDataCollection[0].box < 0 || userDataCollection[0].complete < 0 || userDataCollection[0].new < 0)) ||
						((userDataCollection?.size ?: 0) > 1 && ((userDataCollection?.get(1)?.loose ?: 0) < 0 || (userDataCollection?.get(1)?.manual ?: 0) < 0 || (userDataCollection?.get(1)?.box ?: 0) < 0 || (userDataCollection?.get(1)?.complete ?: 0) < 0 || (userDataCollection?.get(1)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 2 && ((userDataCollection?.get(2)?.loose ?: 0) < 0 || (userDataCollection?.get(2)?.manual ?: 0) < 0 || (userDataCollection?.get(2)?.box ?: 0) < 0 || (userDataCollection?.get(2)?.complete ?: 0) < 0 || (userDataCollection?.get(2)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 3 && ((userDataCollection?.get(3)?.loose ?: 0) < 0 || (userDataCollection?.get(3)?.manual ?: 0) < 0 || (userDataCollection?.get(3)?.box ?: 0) < 0 || (userDataCollection?.get(3)?.complete ?: 0) < 0 || (userDataCollection?.get(3)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 4 && ((userDataCollection?.get(4)?.loose ?: 0) < 0 || (userDataCollection?.get(4)?.manual ?: 0) < 0 || (userDataCollection?.get(4)?.box ?: 0) < 0 || (userDataCollection?.get(4)?.complete ?: 0) < 0 || (userDataCollection?.get(4)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 5 && ((userDataCollection?.get(5)?.loose ?: 0) < 0 || (userDataCollection?.get(5)?.manual ?: 0) < 0 || (userDataCollection?.get(5)?.box ?: 0) < 0 || (userDataCollection?.get(5)?.complete ?: 0) < 0 || (userDataCollection?.get(5)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 6 && ((userDataCollection?.get(6)?.loose ?: 0) < 0 || (userDataCollection?.get(6)?.manual ?: 0) < 0 || (userDataCollection?.get(6)?.box ?: 0) < 0 || (userDataCollection?.get(6)?.complete ?: 0) < 0 || (userDataCollection?.get(6)?.new ?: 0) < 0)) ||
						((userDataCollection?.size ?: 0) > 7 && ((userDataCollection?.get(7)?.loose ?: 0) < 0 || (userDataCollection?.get(7)?.manual ?: 0) < 0 || (userDataCollection?.get(7)?.box ?: 0) < 0 || (userDataCollection?.get(7)?.complete ?: 0) < 0 || (userDataCollection?.get(7)?.new ?: 0) < 0))) {
						gameExist = true
					}

					if (gameExist) {
						updatedGames.add(game)
					}
				}

				games = ArrayList<Game>(updatedGames)
			}
		}

		// Every value other than "allGames" shows the filled icon and the filter total. A value
		// not listed below keeps the previous description text.
		if (gameFilter == "allGames") {
			this.filterImageView.setImageResource(R.drawable.icon_filter)

			this.totalTextView.visibility = View.VISIBLE
			this.filterTotalTextView.visibility = View.INVISIBLE
			this.filterDescriptionTextView.visibility = View.INVISIBLE
		} else {
			this.filterImageView.setImageResource(R.drawable.icon_filter_fill)

			this.totalTextView.visibility = View.INVISIBLE
			this.filterTotalTextView.visibility = View.VISIBLE
			this.filterDescriptionTextView.visibility = View.VISIBLE

			when (gameFilter) {
				"allLicensedGames" -> {
					this.filterDescriptionTextView.text = "Filtered by: Licensed Games"
				}
				"allSpecialPromoGames" -> {
					this.filterDescriptionTextView.text = "Filtered by: Special/Promo Games"
				}
				"allUnlicensedGames" -> {
					this.filterDescriptionTextView.text = "Filtered by: Unlicensed Games"
				}
				"customFilter" -> {
					this.filterDescriptionTextView.text = "Filtered by: Custom"
				}
				"myCollection" -> {
					this.filterDescriptionTextView.text = "Filtered by: My Collection"
				}
				"myDuplicates" -> {
					this.filterDescriptionTextView.text = "Filtered by: Duplicates"
				}
				"myWantedList" -> {
					this.filterDescriptionTextView.text = "Filtered by: My Wanted List"
				}
			}
		}

		// An empty string and "title" both mean the default sort.
		val gameSortMode = sharedPreferences.getString("gameSortMode", "")

		if (gameSortMode == "" || gameSortMode == "title") {
			this.sortImageView.setImageResource(R.drawable.icon_sort)
		} else {
			this.sortImageView.setImageResource(R.drawable.icon_sort_fill)
		}

		// The title sort only orders by gameFree. sortedWith is stable, so within each group the
		// games keep the order that games() returned.
		when (gameSortMode) {
			"title", "" -> {
				if (this.selectedSystemPaid) {
					games = games.sortedWith(PaidComparator()).toCollection(ArrayList())
				} else {
					games = games.sortedWith(UnpaidComparator()).toCollection(ArrayList())
				}
			}
			"cartridgePrice" -> {
				// Mode keys must match the stored strings exactly. An unmatched mode leaves the
				// order unchanged.
				games = games.sortedWith(CartridgePriceComparator()).toCollection(ArrayList())
			}
			"availability" -> {
				games = games.sortedWith(AvailabilityComparator()).toCollection(ArrayList())
			}
			"availabilityDesc" -> {
				games = games.sortedWith(AvailabilityDescComparator()).toCollection(ArrayList())
			}
			"releaseDate" -> {
				games = games.sortedWith(ReleaseDateComparator()).toCollection(ArrayList())
			}
			"releaseDateDesc" -> {
				games = games.sortedWith(ReleaseDateDescComparator()).toCollection(ArrayList())
			}
			"publishedRating" -> {
				games = games.sortedWith(PublishedRatingComparator()).toCollection(ArrayList())
			}
			"publishedRatingDesc" -> {
				games = games.sortedWith(PublishedRatingDescComparator()).toCollection(ArrayList())
			}
			"publisher" -> {
				games = games.sortedWith(PublisherComparator()).toCollection(ArrayList())
			}
			"publisherDesc" -> {
				games = games.sortedWith(PublisherDescComparator()).toCollection(ArrayList())
			}
			"titleDesc" -> {
				games = games.sortedWith(TitleDescComparator()).toCollection(ArrayList())
			}
			"UserRatingDesc" -> {
				games = games.sortedWith(UserRatingDescComparator()).toCollection(ArrayList())
			}
			"userRating" -> {
				games = games.sortedWith(UserRatingComparator()).toCollection(ArrayList())
			}
			"cartridgePriceDesc" -> {
				games = games.sortedWith(CartridgePriceDescComparator()).toCollection(ArrayList())
			}
		}

		this.totalTextView.text = games.size.toString() + " Games"
		this.filterTotalTextView.text = games.size.toString() + " Games"

		var gameIds = ""

		if (sharedPreferences.getString("gameListMode", "grid") == "list") {
			// Replaced on each list render. The user-rating lookup below reads this copy.
			sharedData = this.database!!.sharedData

			var index = 0

			var shortTitle = ""

			// The viewport width is maxWidth truncated to whole pixels. 420.0 gives 420.
			this.html = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=" + this.maxWidth.toInt() + ",user-scalable=no\"><link rel=\"stylesheet\" href=\"css/games.css\"></head><body>"

			this.html += "<style>"

			this.html += "body { background-image: unset;}"

			this.html += "</style>"

			for (game in games) {
				// gameIds holds only the games the user may open, each followed by ";". For
				// example, "12;40;".
				if (game.gameFree == 1 || this.selectedSystemPaid) {
					gameIds = gameIds + game.gameId + ";"
				}

				var letterLink = ""

				// substring(0, 1) throws on an empty gameSortTitle. All leading digits collapse to
				// "0", so they share one "0Link" anchor.
				var letter = game.gameSortTitle.substring(0, 1).lowercase()

				when (letter) {
					"0", "1", "2", "3", "4", "5", "6", "7", "8", "9" -> {
						letter = "0"
					}
				}

				if (shortTitle != letter) {
					// The anchor name is index * 137. For example, a letter that starts at the
					// third row (index 2) gets name "274".
					letterLink = "<a id=\"" + letter + "Link\" name=\"" + index * 137 + "\"></a>"

					shortTitle = letter
				}

				var thumbClass = ""

				if (sharedPreferences.getString("gameThumbMode", "grid") == "list") {
					// The list thumbnail adds the cartridge sheet class for this scale, for
					// example " cart3-2x cart-shift" for sheet 3 at scale 2.
					thumbClass = " cart" + game.gameSheetId + "-" + cssScale.toString() + "x" + " cart-shift"
				}

				// Only the first id in the semicolon list is used. For "7;19" this is publisher 7.
				// first{} throws if no loaded publisher has that id, and toInt() throws on a
				// non-numeric part.
				val publisherName = gamePublishers.first { publisher -> publisher.gamePublisherId == game.gamePublisherIds.split(";")[0].toInt() }.gamePublisherName

				var rating = game.gameRating

				var gameRatingTranslation = ""

				// Only exact half steps from 0.0 to 5.0 draw anything. Any other value leaves the
				// string empty. 0.0 draws a bomb instead of stars.
				if (rating == 0.0) {
					gameRatingTranslation = "<div class=\"bomb-gold\"></div>"
				} else if (rating == 0.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 1.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 1.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 2.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 2.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 3.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 3.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 4.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-outline\"></div>"
				} else if (rating == 4.5) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled-half\"></div>"
				} else if (rating == 5.0) {
					gameRatingTranslation = "<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>" +
							"<div class=\"star-gold-filled\"></div>"
				}

				// first{} throws NoSuchElementException when no entry has this id. For game 12 on
				// "nes" the id must be "GAME-12-NES".
				var userRating = sharedData.first { data -> data.dataId == "GAME-" + game.gameId + "-" + selectedSystem.uppercase() }.userRating

				// Without a user rating the published rating is shown instead
				if (userRating < 0.0) {
					userRating = game.gameRating
				}

				var userGameRatingTranslation = ""

				if (userRating == 0.0) {
					// The first icon of the user rating carries a 10px left margin that separates
					// it from the published rating.
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"bomb-white\"></div>"
				} else if (userRating == 0.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 1.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 1.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 2.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 2.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 3.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 3.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 4.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-outline\"></div>"
				} else if (userRating == 4.5) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled-half\"></div>"
				} else if (userRating == 5.0) {
					userGameRatingTranslation = "<div style=\"margin-left: 10px !important;\" class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>" +
							"<div class=\"star-white-filled\"></div>"
				}

				// A negative published rating hides both rows of stars, even when a user rating
				// exists.
				if (game.gameRating >= 0.0) {
					gameRatingTranslation = "<div class=\"ratings\">" + gameRatingTranslation + userGameRatingTranslation + "</div>"
				} else {
					gameRatingTranslation = ""
				}

				var disableCSS = ""

				var gameAction = "selectGame(" + game.gameId + ");"

				// A game that is not free on an unpaid system is greyed out. Tapping it calls
				// purchase() instead of selectGame().
				if (game.gameFree == 0 && !this.selectedSystemPaid) {
					disableCSS = " disable-game"
					gameAction = "purchase();"
				}

				// The element id is "<gameId>-<sheetId>-<scale>", for example "12-3-2", and the
				// box class is "box3-2x".
				this.html += "<div class=\"list-row" + disableCSS + "\" onclick=\"" + gameAction + "\">" + letterLink + "<div data-search=\"" + game.gameTitle + "\" id=\"" + game.gameId + "-" + game.gameSheetId + "-" + cssScale.toString() + "\" class=\"index" + game.gameSheetIndex + " box" + game.gameSheetId + "-" + cssScale.toString() + "x" + thumbClass + " sheet list-game\"></div><div class=\"list-row-content\"><div class=\"title\">" + game.gameTitle + "</div><div class=\"summary\">" + game.gameReleaseDateYear + " • " + publisherName + "</div>" + gameRatingTranslation + "</div></div>"

				index += 1
			}
		} else {
			var offsetTop = 0
			var offsetLeft = 0
			var offsetNormalMargin = 0
			var offsetShortMargin = 0
			var sectionInterval = 0
			var rowIndex = 0

			// The pixel layout depends on the system. Any value other than "snes" gets the second
			// set.
			if (this.selectedSystem == "snes") {
				offsetTop = 101
				offsetLeft = 81
				offsetNormalMargin = 35
				offsetShortMargin = 20
				sectionInterval = 125
				rowIndex = 0
			} else {
				offsetTop = 132
				offsetLeft = 70
				offsetNormalMargin = 30
				offsetShortMargin = 15
				sectionInterval = 145
				rowIndex = -3
			}

			this.html = "<!DOCTYPE HTML><html><head><meta name=\"viewport\" content=\"width=" + this.maxWidth.toInt() + ",user-scalable=no\"><link rel=\"stylesheet\" href=\"css/games.css\"></head><body>"

			this.html += "<style>"

			// Background image names combine the tablet suffix and the scale. tablet "" and scale
			// 2 give "peg-bg-2x.png".
			this.html += "body { background-image: url('img/shared/peg-bg" + this.tablet + "-" + cssScale.toString() + "x.png'); max-width: " + this.maxWidth.toString() + "px; background-size: " + this.maxWidth.toString() + "px 26px;}"

			this.html += ".shelf { background-image: url('img/shared/shelf" + this.tablet + "-" + cssScale.toString() + "x.png'); " + "width: " + this.maxWidth.toString() + "px !important; background-size: " + this.maxWidth.toString() + "px " + offsetLeft.toString() + "px;}"

			this.html += "</style>"

			// Number of shelves is the game count divided by columns, rounded up. 10 games in 4
			// columns gives 3 shelves. On "nes" their margins are 132, 277 and 422.
			val rows = ceil(games.size.toDouble() / this.columns).toFloat()

			// With no games, rows is 0 and no shelf is written.
			if (rows >= 1) {
				for (i in 1..rows.toInt()) {
					this.html += "<div class=\"shelf\" style=\"margin-top: " + offsetTop.toString() + "px !important;\"></div>"

					offsetTop += sectionInterval
				}
			}

			var index = 0

			var shortTitle = ""

			var curRow = 0

			for (game in games) {
				if (game.gameFree == 1 || this.selectedSystemPaid) {
					gameIds = gameIds + game.gameId + ";"
				}

				var margin = ""

				// Only the first column gets the wider left margin. The other columns use rowIndex
				// as their margin.
				if (index == 0) {
					margin = if (this.largeDevice) {
						" style=\"margin-left: " + offsetNormalMargin.toString() + "px;\""
					} else {
						" style=\"margin-left: " + offsetShortMargin.toString() + "px;\""
					}
				} else {
					margin = if (this.largeDevice) {
						" style=\"margin-left: " + rowIndex.toString() + "px;\""
					} else {
						" style=\"margin-left: " + rowIndex.toString() + "px;\""
					}
				}

				var letter = game.gameSortTitle.substring(0, 1).lowercase()

				when (letter) {
					"0", "1", "2", "3", "4", "5", "6", "7", "8", "9" -> {
						letter = "0"
					}
				}

				if (shortTitle != letter) {
					// The anchor name is the top offset of the current shelf row. On "nes", a
					// letter first seen in row 2 gets 145 * 2 = 290.
					val sectionOffset = sectionInterval * curRow

					this.html += "<a id=\"" + letter + "Link\" name=\"" + sectionOffset.toString() + "\"></a>"

					shortTitle = letter
				}

				var thumbClass = ""

				if (sharedPreferences.getString("gameThumbMode", "grid") == "list") {
					thumbClass = " cart" + game.gameSheetId + "-" + cssScale.toString() + "x"
				}

				var disableCSS = ""

				var gameAction = "selectGame(" + game.gameId + ");"

				if (game.gameFree == 0 && !this.selectedSystemPaid) {
					disableCSS = " disable-game"
					gameAction = "purchase();"
				}

				this.html += "<div data-search=\"" + game.gameTitle + "\" id=\"" + game.gameId + "-" + game.gameSheetId + "-" + cssScale.toString() + "\"" + " onclick=\"" + gameAction + "\"" + " class=\"index" + game.gameSheetIndex + " box" + game.gameSheetId + "-" + cssScale.toString() + "x" + thumbClass + " sheet " + disableCSS + "\"" + margin + "></div>"

				index += 1

				// index is the column within the current row. When it reaches columns it wraps to
				// 0 and curRow advances, which moves the next letter anchor down one shelf.
				if (index == this.columns) {
					curRow += 1
					index = 0
				}
			}
		}

		// The letter index is added only with no search text, the default title sort and a paid
		// system.
		if (this.searchString == "" && (gameSortMode == "" || gameSortMode == "title")) {
			if (this.selectedSystemPaid) {
				this.html += "<div id=\"alpha\" class=\"alpha black\" tabindex=\"0\">" +
					"<div>#</div>" +
					"<div>A</div>" +
					"<div>B</div>" +
					"<div>C</div>" +
					"<div>D</div>" +
					"<div>E</div>" +
					"<div>F</div>" +
					"<div>G</div>" +
					"<div>H</div>" +
					"<div>I</div>" +
					"<div>J</div>" +
					"<div>K</div>" +
					"<div>L</div>" +
					"<div>M</div>" +
					"<div>N</div>" +
					"<div>O</div>" +
					"<div>P</div>" +
					"<div>Q</div>" +
					"<div>R</div>" +
					"<div>S</div>" +
					"<div>T</div>" +
					"<div>U</div>" +
					"<div>V</div>" +
					"<div>W</div>" +
					"<div>X</div>" +
					"<div>Y</div>" +
					"<div>Z</div></div>" +
					"<div class=\"letter black\" id=\"letter\">A</div>"
			}
		}

		this.html += "<script src=\"js/games.js\"></script>"

		// The id list is stored in preferences before the page loads. apply() writes
		// asynchronously.
		val editor = sharedPreferences.edit()
		editor.putString("gameIds", gameIds)
		editor.apply()

		this.html += "</body></html>"

		this.gamesWebView.loadDataWithBaseURL("file:///android_asset/" + this.selectedSystem + "/", this.html, "text/html", "utf-8", null)
	}
}

/**
 * Plain String comparison, so it is case-sensitive. The `!!` throws if either game is null.
 */
class TitleDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameTitle > b!!.gameTitle -> -1
			a.gameTitle < b.gameTitle -> 1
			else -> 0
		}
	}
}

/**
 * Orders by gamePublisherId, not by publisher name.
 */
class PublisherComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gamePublisherId < b!!.gamePublisherId -> -1
			a.gamePublisherId > b.gamePublisherId -> 1
			else -> 0
		}
	}
}

class PublisherDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gamePublisherId > b!!.gamePublisherId -> -1
			a.gamePublisherId < b.gamePublisherId -> 1
			else -> 0
		}
	}
}

class PublishedRatingDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameRating > b!!.gameRating -> -1
			a.gameRating < b.gameRating -> 1
			else -> 0
		}
	}
}

class PublishedRatingComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameRating < b!!.gameRating -> -1
			a.gameRating > b.gameRating -> 1
			else -> 0
		}
	}
}

class ReleaseDateDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameReleaseDate > b!!.gameReleaseDate -> -1
			a.gameReleaseDate < b.gameReleaseDate -> 1
			else -> 0
		}
	}
}

class ReleaseDateComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameReleaseDate < b!!.gameReleaseDate -> -1
			a.gameReleaseDate > b.gameReleaseDate -> 1
			else -> 0
		}
	}
}

class AvailabilityDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameAvailability > b!!.gameAvailability -> -1
			a.gameAvailability < b.gameAvailability -> 1
			else -> 0
		}
	}
}

class AvailabilityComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameAvailability < b!!.gameAvailability -> -1
			a.gameAvailability > b.gameAvailability -> 1
			else -> 0
		}
	}
}

/**
 * Compares Game.userRating, not the shared-data rating shown in list rows.
 */
class UserRatingDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.userRating > b!!.userRating -> -1
			a.userRating < b.userRating -> 1
			else -> 0
		}
	}
}

class UserRatingComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.userRating < b!!.userRating -> -1
			a.userRating > b.userRating -> 1
			else -> 0
		}
	}
}

class CartridgePriceDescComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			// Orders by gamemyCartridgePriceIndex, highest first.
			a!!.gamemyCartridgePriceIndex > b!!.gamemyCartridgePriceIndex -> -1
			a.gamemyCartridgePriceIndex < b.gamemyCartridgePriceIndex -> 1
			else -> 0
		}
	}
}

class CartridgePriceComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gamemyCartridgePriceIndex < b!!.gamemyCartridgePriceIndex -> -1
			a.gamemyCartridgePriceIndex > b.gamemyCartridgePriceIndex -> 1
			else -> 0
		}
	}
}

/**
 * Puts gameFree 0 before gameFree 1. For example, values 1, 0, 1 come out as 0, 1, 1. Used for the
 * title sort when the system is paid.
 */
class PaidComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameFree < b!!.gameFree -> -1
			a.gameFree > b.gameFree -> 1
			else -> 0
		}
	}
}

/**
 * Puts gameFree 1 before gameFree 0, so the games an unpaid user can open are listed first.
 */
class UnpaidComparator: Comparator<Game> {
	override fun compare(a: Game?, b: Game?): Int {
		return when {
			a!!.gameFree > b!!.gameFree -> -1
			a.gameFree < b.gameFree -> 1
			else -> 0
		}
	}
}
