/*
 * Keeps gift-grade and present lists as JSON strings in a SharedPreferences file and reads them
 * back on demand. refresh starts four fetches through ApiClient, and each fetch is given a
 * callback that writes its result under its own key, which the readers here parse. Grade lists are
 * parsed once and then kept in memory. Present lists are parsed from prefs on every call; when a
 * list is absent or unreadable, the reader starts a fetch and returns null. Two loading flags,
 * cleared by the present callbacks, stop a second present or group fetch while one is pending.
 */
package com.sytetec.music.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftGradeCache {

    static GiftGradeCache instance;
    /**
     * Filled on the first getCharmGrade call that finds a readable grade_charm string. After that
     * it stays in memory for the life of the instance and is not reparsed.
     */
    JSONArray gradeCharmList;
    /**
     * Set to true when a group request is sent. PresentGroupListCallback sets it back to false on
     * success or on error.
     */
    boolean presentGroupLoading;

    boolean presentListLoading;
    JSONArray gradeTreasureList;

    SharedPreferences prefs;

    private GiftGradeCache() {
        // Uses preferences slot 3 from PrefsManager. All four keys live there, and the callbacks
        // write through this same field.
        prefs = PrefsManager.getInstance().getPrefs(3);
    }

    public static GiftGradeCache getInstance() {
        if (instance == null) {
            instance = new GiftGradeCache();
        }
        return instance;
    }

    private void fetchCharmGrades() {
        ApiClient.getInstance().getGradeKindZero(new GradeCharmCallback(this));
    }

    private void fetchTreasureGrades() {
        ApiClient.getInstance().getGradeKindOne(
                new GradeTreasureCallback(this));
    }

    private void fetchPresentList() {
        if (!presentListLoading) {
            presentListLoading = true;
            ApiClient.getInstance().getPresents(new PresentListCallback(this));
        }
    }

    private void fetchPresentGroupList() {
        if (!presentGroupLoading) {
            presentGroupLoading = true;
            ApiClient.getInstance().getGroupPresent(
                    new PresentGroupListCallback(this));
        }
    }

    public JSONObject getCharmGrade(long value) {
        if (gradeCharmList == null) {
            String gradeListStr = prefs.getString("grade_charm", "");
            if (!TextUtils.isEmpty(gradeListStr)) {
                try {
                    gradeCharmList = new JSONArray(gradeListStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (gradeCharmList != null) {
            // Scans from the last entry back, so if ranges overlap the later entry wins. Both
            // bounds are inclusive, so a value of 100 matches an entry with min 0 and max 100. An
            // entry missing either bound is skipped. Null is returned when nothing matches or no
            // list is stored.
            for (int index = gradeCharmList.length() - 1; index >= 0; index--) {
                try {
                    JSONObject obj = gradeCharmList.getJSONObject(index);
                    long maxValue = obj.getLong("max_value");
                    long minValue = obj.getLong("min_value");
                    if (value >= minValue && value <= maxValue) {
                        return obj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A linear search that compares the id of each entry as a string. When the list is absent,
     * getPresentList has already started a fetch, and this method returns null.
     */
    public JSONObject getPresentById(String present_id) {
        JSONArray list = getPresentList();
        if (list != null) {
            for (int index = 0; index < list.length(); index++) {
                try {
                    JSONObject obj = list.getJSONObject(index);
                    String id = obj.getString("id");
                    if (id.equals(present_id)) {
                        return obj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public JSONObject getTreasureGrade(long value) {
        // Loads in the same way as the charm list, but parse errors here are swallowed without a
        // log.
        if (gradeTreasureList == null) {
            String gradeListStr = prefs.getString("grade_treasure", "");
            if (!TextUtils.isEmpty(gradeListStr)) {
                try {
                    gradeTreasureList = new JSONArray(gradeListStr);
                } catch (JSONException e) {
                }
            }
        }
        if (gradeTreasureList != null) {
            for (int index = gradeTreasureList.length() - 1; index >= 0; index--) {
                try {
                    JSONObject obj = gradeTreasureList.getJSONObject(index);
                    long maxValue = obj.getLong("max_value");
                    long minValue = obj.getLong("min_value");
                    if (value >= minValue && value <= maxValue) {
                        return obj;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

    /**
     * The two grade fetches have no loading guard, so each call sends them again. The present
     * fetches are skipped while one is still pending.
     */
    public void refresh() {
        fetchCharmGrades();
        fetchTreasureGrades();
        fetchPresentList();
        fetchPresentGroupList();
    }

    /**
     * Builds a new JSONArray from prefs on each call, so callers can change the result without
     * touching the stored string. On an empty key or bad JSON it starts a fetch and returns null.
     */
    public JSONArray getPresentList() {
        String listStr = prefs.getString("present_list", "");
        if (!TextUtils.isEmpty(listStr)) {
            try {
                return new JSONArray(listStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fetchPresentList();
        return null;
    }

    public JSONArray getPresentGroupList() {
        String listStr = prefs.getString("present_group_list", "");
        if (!TextUtils.isEmpty(listStr)) {
            try {
                return new JSONArray(listStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        fetchPresentGroupList();
        return null;
    }
}
