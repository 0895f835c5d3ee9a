/*
 * Lazily created singleton for the logged-in user's local state. Being logged in means an MD5 hash
 * is stored under "user" in a preferences file from PrefsManager. Profile fields, room, location
 * and flags are key/value rows in InstantDatabase's user info, which getUserInfo turns into a new
 * JSONObject on each call. Getters return a fixed default such as "", "0", null, true or 1 when
 * data is missing. The stored server time offset converts between device and server clocks for VIP
 * expiry.
 */
package com.sytetec.music.api;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.sytetec.music.database.InstantDatabase;
import com.sytetec.tools.rest.header.CommonHeader;
import com.sytetec.utils.encrypt.MD5;
import com.sytetec.utils.format.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    static UserManager instance;
    /**
     * Holds user, server_time_offset and appFirstOpenTime. All other user data lives in
     * InstantDatabase.
     */
    SharedPreferences prefs;

    private UserManager() {
        prefs = PrefsManager.getInstance().getPrefs(2);
    }

    /**
     * Asks for server time only when logged in. ServerTimeCallback writes the reply later, so the
     * offset may still be the old one when this returns.
     */
    private void syncServerTime() {
        if (isLoggedIn())
            ApiClient.getInstance().getServerTime(new ServerTimeCallback(this));
    }

    public static UserManager getInstance() {
        if (instance == null)
            instance = new UserManager();
        return instance;
    }

    /**
     * Stored as text, so 0 becomes "0". getWifiPlay parses it back.
     */
    public void setWifiPlay(int wifi) {
        saveStringPreference("wifiPlay", wifi + "");
    }

    /**
     * Writes the value as the follow read time in InstantDatabase, which getSavedLong reads back.
     */
    public void setLongPreference(long themestyle) {
        InstantDatabase.getInstance().saveFollowReadTime(themestyle);
    }

    /**
     * Coordinates are saved as decimal text. The province and area_code rows are shared with
     * setProvince and setAreaCode, so whichever call writes last wins.
     */
    public void saveLocation(AMapLocation aMapLocation) {
        InstantDatabase.getInstance().saveUserInfo("province", aMapLocation.getProvince());
        InstantDatabase.getInstance().saveUserInfo("city", aMapLocation.getCity());
        InstantDatabase.getInstance().saveUserInfo("longitude", aMapLocation.getLongitude() + "");
        InstantDatabase.getInstance().saveUserInfo("latitude", aMapLocation.getLatitude() + "");
        InstantDatabase.getInstance().saveUserInfo("area_code", aMapLocation.getAdCode());
    }

    /**
     * Only the MD5 hash is kept. A null or empty user clears the shared REST header params and
     * removes the key, which makes isLoggedIn false.
     */
    public void setUser(String user) {
        if (user != null && !"".equals(user)) {
            prefs.edit().putString("user", MD5.md5(user)).commit();
        } else {
            ((CommonHeader) ApiClient.getInstance().getClient().getDefaultHeader()).setRestHeaderParams("", "", "");
            prefs.edit().remove("user").commit();
        }
    }

    public void saveStringPreference(String pref, String value) {
        InstantDatabase.getInstance().saveUserInfo(pref, value);
    }

    public void setFirstTopicShare(boolean value) {
        InstantDatabase.getInstance().saveUserInfo("firstTopicShare", value ? "1" : "0");
    }

    /**
     * Compares server time (device seconds minus the stored offset, or 0 if none) with
     * expired_time in seconds. Example: device 1000, offset 10 and expiry 995 give 990 <= 995, so
     * the result is true. A missing expired_time gives false.
     */
    public boolean isNotExpired(JSONObject vipInfo) {
        long serverTimeOffset = prefs.getLong("server_time_offset", 0);
        if (vipInfo.has("expired_time")) {
            try {
                String expiredTime = vipInfo.getString("expired_time");
                if (expiredTime != null) {
                    double expired = Double.parseDouble(expiredTime);
                    return (System.currentTimeMillis() / 1000 - serverTimeOffset) <= expired;
                }
            } catch (JSONException e) {
                Log.e("UserManager", e.getMessage(), e);
            }
        }
        return false;
    }

    public String getExpiredTimeText(JSONObject vipInfo) {
        long serverTimeOffset = prefs.getLong("server_time_offset", 0);
        if (vipInfo.has("expired_time")) {
            try {
                long expired = vipInfo.getLong("expired_time");
                // Adds the offset to turn the server timestamp into device time. A missing key
                // gives "".
                return TimeUtil.parseTime2DateStr(expired + serverTimeOffset);
            } catch (JSONException e) {
                Log.e("UserManager", e.getMessage(), e);
            }
        }
        return "";
    }

    public void refreshServerTime() {
        syncServerTime();
    }

    /**
     * getUserId returns "" when the id is missing, so an empty argument matches in that case. A
     * null argument gives false.
     */
    public boolean isCurrentUser(String userId) {
        return getUserId().equals(userId);
    }

    /**
     * Returns the hash stored by setUser, or null when logged out.
     */
    public String getUserToken() {
        return prefs.getString("user", null);
    }

    /**
     * Does nothing when logged out.
     */
    public void setScore(String coin) {
        if (isLoggedIn()) {
            InstantDatabase.getInstance().saveUserInfo("score", coin);
        }

    }

    /**
     * Stores the whole room as JSON text. Returns false and stores nothing when logged out or when
     * room is null.
     */
    public boolean saveRoom(JSONObject room) {
        if (room != null && isLoggedIn()) {
            InstantDatabase.getInstance().saveUserInfo("room", room.toString());
            return true;
        } else {
            return false;
        }
    }

    public void setProvince(String province) {
        InstantDatabase.getInstance().saveUserInfo("province", province);
    }

    public boolean isLoggedIn() {
        return prefs.getString("user", null) != null;
    }

    /**
     * Builds a new object from all rows, using column 0 as the key and column 1 as the value, so
     * every call queries the database. With no rows it returns null rather than an empty object.
     */
    public JSONObject getUserInfo() {
        Cursor cursor = InstantDatabase.getInstance().getUserInfo();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return null;
        }
        JSONObject object = new JSONObject();
        while (cursor.moveToNext()) {
            String key = cursor.getString(0);
            String value = cursor.getString(1);
            try {
                object.put(key, value);
            } catch (JSONException e) {
            }
        }
        cursor.close();
        return object;
    }

    public void setAreaCode(String areaCode) {
        InstantDatabase.getInstance().saveUserInfo("area_code", areaCode);
    }

    /**
     * Calls getUserInfo twice, once to test for rows and once to read the id. A missing id gives
     * "".
     */
    public String getUserId() {
        try {
            if (getUserInfo() != null)
                return getUserInfo().getString("id");
        } catch (JSONException e) {
        }
        return "";
    }

    /**
     * True only when logged in, a stored room has an id, and that id equals the argument.
     */
    public boolean isCurrentRoomOwner(String id) {
        if (isLoggedIn() && hasRoom()) {
            JSONObject room = getRoom();
            if (room != null) {
                try {
                    return room.getString("id").equals(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public String getUsername() {
        try {
            if (getUserInfo() != null)
                return getUserInfo().getString("username");
        } catch (JSONException e) {
        }
        return "";
    }

    public String getFirstName() {
        try {
            if (getUserInfo() != null)
                return getUserInfo().getString("first_name");
        } catch (JSONException e) {
        }
        return "";
    }

    public String getAvatar() {
        try {
            if (getUserInfo() != null) {
                return getUserInfo().getString("avatar");
            }
        } catch (JSONException e) {
            Log.e("UserManager", e.getMessage(), e);
        }
        return "";
    }

    /**
     * Checks expired_time among the user info rows, so the result depends on the offset saved by
     * ServerTimeCallback.
     */
    public boolean isVipActive() {
        JSONObject userInfo = getUserInfo();
        return userInfo != null ? isNotExpired(userInfo) : false;
    }

    public String getScore() {
        try {
            if (getUserInfo() != null) {
                return getUserInfo().getString("score");
            }
        } catch (JSONException e) {
            Log.e("UserManager", e.getMessage(), e);
        }
        return "0";
    }

    public long getSavedLong() {
        return InstantDatabase.getInstance().getFollowReadTime();
    }

    /**
     * Defaults to true. Only a stored "1", which setFirstTopicShare(true) writes, makes it false.
     */
    public boolean isFirstTopicShare() {
        JSONObject userInfo = getUserInfo();
        if (userInfo != null && userInfo.has("firstTopicShare")) {
            try {
                return "1".equals(userInfo.getString("firstTopicShare")) ? false : true;
            } catch (JSONException e) {
                Log.e("UserManager", e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * first_name, avatar and sex must all be present and non-blank after trim. With no user info
     * at all the profile counts as incomplete.
     */
    public boolean isProfileComplete() {
        String[] necessaryKeys = {"first_name", "avatar", "sex"};
        JSONObject userInfo = getUserInfo();
        if (userInfo != null) {
            for (String key : necessaryKeys) {
                try {
                    if (!userInfo.has(key) || "".equals(userInfo.getString(key).trim()))
                        return false;
                } catch (JSONException e) {
                    Log.e("UserManager", e.getMessage(), e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Defaults to 1 when unset. A stored value that is not a number throws NumberFormatException
     * out of this method.
     */
    public int getWifiPlay() {
        try {
            JSONObject userInfo = getUserInfo();
            if (userInfo != null && userInfo.has("wifiPlay"))
                return Integer.parseInt(getUserInfo().getString("wifiPlay"));
        } catch (JSONException e) {
            Log.e("UserManager", e.getMessage(), e);
        }
        return 1;
    }

    /**
     * Write-once: the value is stored only while it is still 0, so later calls keep the first
     * timestamp in seconds.
     */
    public void recordFirstOpenTime() {
        long time = prefs.getLong("appFirstOpenTime", 0);
        if (time == 0) {
            time = System.currentTimeMillis() / 1000;
            prefs.edit().putLong("appFirstOpenTime", time).commit();
        }
    }

    /**
     * Subtracts ConfigManager's server_time_offset from the stored first-open seconds. For
     * example, 1000 stored and an offset of 10 give 990.
     */
    public long getAppFirstOpenTime() {
        return prefs.getLong("appFirstOpenTime", 0) - ConfigManager.getInstance().getLong("server_time_offset");
    }

    public String getProvince() {
        try {
            if (getUserInfo() != null && getUserInfo().has("province"))
                return getUserInfo().getString("province");
        } catch (JSONException e) {
            Log.e("UserManager", e.getMessage(), e);
        }
        return null;
    }

    public String getAreaCode() {
        try {
            if (getUserInfo() != null && getUserInfo().has("area_code"))
                return getUserInfo().getString("area_code");
        } catch (JSONException e) {
            Log.e("UserManager", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Saves today's device-local date as yyyy-MM-dd, the same format shouldShowCheckin compares
     * against.
     */
    public void saveCheckinDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String now = df.format(new Date());
        InstantDatabase.getInstance().saveUserInfo("task_checkin_date", now);
    }

    /**
     * True unless the saved date string equals today's, so the check-in shows again after local
     * midnight.
     */
    public boolean shouldShowCheckin() {
        try {
            if (getUserInfo() != null && getUserInfo().has("task_checkin_date")) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String checkinDate = getUserInfo().getString("task_checkin_date");
                if (checkinDate != null && checkinDate.equals(df.format(new Date())))
                    return false;
            }
        } catch (JSONException e) {
            Log.e("UserManager isShowCheckin", e.getMessage(), e);
        }
        return true;
    }

    /**
     * True only when user info exists and markFirstLogin has not yet stored firstLogin. With no
     * user info it returns false.
     */
    public boolean isFirstLogin() {
        try {
            JSONObject userInfo = getUserInfo();
            if (userInfo != null && !userInfo.has("firstLogin"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void markFirstLogin() {
        try {
            InstantDatabase.getInstance().saveUserInfo("firstLogin", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when logged out, when there is no user info or room row, or when the stored
     * text is not valid JSON.
     */
    public JSONObject getRoom() {
        if (isLoggedIn()) {
            try {
                JSONObject userInfo = getUserInfo();
                if (userInfo == null)
                    return null;
                String json = userInfo.getString("room");
                JSONObject room = new JSONObject(json);
                return room;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A room without an id counts as no room, even though getRoom returned it.
     */
    public boolean hasRoom() {
        JSONObject room = getRoom();
        if (room != null && room.has("id")) {
            return true;
        }
        return false;
    }

    /**
     * Any nonzero status counts as active. A missing status, or no room, counts as inactive.
     */
    public boolean isRoomActive() {
        JSONObject room = getRoom();
        if (room != null) {
            try {
                if (room.has("status") && room.getInt("status") != 0) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
