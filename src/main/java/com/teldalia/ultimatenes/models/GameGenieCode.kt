/*
 * Code entry tied to a game and a category by integer ids, with a title, the code text and a sort
 * order.
 */
package com.teldalia.ultimatenes.models

data class GameGenieCode(
    val gameGenieCodeId: Int,
    val gameId: Int,
    val gameGenieCodeCategoryId: Int,
    val gameGenieCodeTitle: String,
    val gameGenieCodeCode: String,
    val gameGenieCodeSortOrder: Int
)
