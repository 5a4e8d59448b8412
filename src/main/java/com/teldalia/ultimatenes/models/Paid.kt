/*
 * Mutable record pairing a userId with paidNES and paidSNES integer values.
 */
package com.teldalia.ultimatenes.models

data class Paid(var userId: String, var paidNES: Int, var paidSNES: Int)
