package com.teldalia.ultimatenes.shared

import com.teldalia.ultimatenes.models.UserData
import com.google.gson.reflect.TypeToken

/**
 * Captures the same List<UserData> type as UpdateUserDataItemType1.
 */
class UpdateUserDataItemType2 : TypeToken<List<UserData>>()
