/*
 * Immutable value of four strings; equality compares all four fields.
 */
package com.teldalia.ultimatenes.models

data class User(
    val userId: String,
    val userEmail: String,
    val userPassword: String,
    val tempUserId: String
)
