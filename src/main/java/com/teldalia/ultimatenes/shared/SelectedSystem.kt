/*
 * Names the two supported console systems, NES and SNES.
 */
package com.teldalia.ultimatenes.shared

class SelectedSystem {
    companion object {
        const val nes = "nes"
        const val snes = "snes"
    }
}
