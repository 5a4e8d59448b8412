/*
 * Maps a region id to its name, matching Accessory's accessoryRegionId type.
 */
package com.teldalia.ultimatenes.models

data class AccessoryRegion(
        val accessoryRegionId: Int,
        val accessoryRegionName: String
)
