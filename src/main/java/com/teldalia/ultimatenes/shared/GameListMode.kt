/*
 * Names the two layouts for the game list, grid or list.
 */
package com.teldalia.ultimatenes.shared

class GameListMode {
    companion object {
        const val grid = "grid"
        const val list = "list"
    }
}
