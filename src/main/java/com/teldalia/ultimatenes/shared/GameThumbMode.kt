package com.teldalia.ultimatenes.shared

/**
 * Names the two thumbnail styles for games, box or cartridge.
 */
class GameThumbMode {
    companion object {
        const val box = "grid"
        const val cart = "list"
    }
}
