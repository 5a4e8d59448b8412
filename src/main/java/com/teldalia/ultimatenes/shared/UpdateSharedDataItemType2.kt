package com.teldalia.ultimatenes.shared

import com.teldalia.ultimatenes.models.SharedData
import com.google.gson.reflect.TypeToken

/**
 * Captures the same List<SharedData> type as UpdateSharedDataItemType1.
 */
class UpdateSharedDataItemType2  : TypeToken<List<SharedData>>()
