package com.teldalia.ultimatenes.models

// data class to store info about the poster of reviews
data class Reviewer(val reviewerId: Int, val reviewerName: String)
