package com.teldalia.ultimatenes.models

// used as a way to transfer data from temp userId to new one
data class MigrateUser(val userId: String, val appId: Int, val userEmail: String, val userPassword: String, val tempUserId: String, val json: String)
