/*
 * Keeps the generic type List<UserData> so Gson can deserialize a JSON array into it.
 */
package com.teldalia.ultimatenes.shared

import com.teldalia.ultimatenes.models.UserData
import com.google.gson.reflect.TypeToken

class UserDataListType : TypeToken<List<UserData>>()
