/*
 * Keeps the generic type List<SharedData> so Gson can deserialize a JSON array into it.
 */
package com.teldalia.ultimatenes.shared

import com.teldalia.ultimatenes.models.SharedData
import com.google.gson.reflect.TypeToken

class SharedDataListType : TypeToken<List<SharedData>>()
