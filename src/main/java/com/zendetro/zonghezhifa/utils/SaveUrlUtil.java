/*
 * Stores a list of URL strings in private SharedPreferences as one JSON array string and reads it
 * back in the stored order. It calls MyApplication.getContext(), so MyApplication.onCreate must
 * have run before first use.
 */
package com.zendetro.zonghezhifa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendetro.zonghezhifa.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

//保存输入过的 url，按输入顺序
public class SaveUrlUtil {
    private static final String KEY = "url_list";

    private static SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("save_url", Context.MODE_PRIVATE);
    }

    public static void saveUrlList(List<String> urlList) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new value, so an immediate getUrlList sees it.
        prefs().edit().putString(KEY, new JSONArray(urlList).toString()).apply();
    }

    //没有存过时返回 null
    public static List<String> getUrlList() {
        String saved = prefs().getString(KEY, null);
        if (saved == null) {
            return null;
        }
        List<String> urlList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                urlList.add(array.getString(i));
            }
        } catch (JSONException e) {
            // If the stored text is not a valid array, the error is logged and the entries read
            // before the failure are returned, possibly an empty list, rather than null.
            Log.e("SaveUrlUtil", "读取保存的url失败", e);
        }
        return urlList;
    }
}
