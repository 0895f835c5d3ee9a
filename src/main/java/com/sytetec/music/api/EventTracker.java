/*
 * Lazily created singleton that sends analytics events through Umeng's MobclickAgent. Each track
 * helper builds a new HashMap with one or two string attributes under a fixed event name and
 * attribute key. It then calls trackEventWithMap, which supplies App.getApp() as the context and
 * ends in trackEventWithParams. trackEventInApp takes the same route for events without
 * attributes. Callers supply only the attribute values.
 */
package com.sytetec.music.api;

import android.content.Context;

import com.sytetec.music.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventTracker {

    static EventTracker instance;

    private EventTracker() {
    }

    /**
     * Created on the first call and reused afterwards. The tracker holds no state of its own.
     */
    public static EventTracker getInstance() {
        if (instance == null)
            instance = new EventTracker();
        return instance;
    }

    /**
     * Uses the same TouchRoomMusicControl event as trackRoomMusicControl, but with a num attribute
     * instead of operation. For example, 3 sends {num: "3"}.
     */
    public void trackRoomMusicNumber(int number) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("num", String.valueOf(number));
        trackEventWithMap("TouchRoomMusicControl", args);
    }

    /**
     * Sends an event with no attributes, using the caller's context.
     */
    public void trackEvent(Context context, String tag) {
        MobclickAgent.onEvent(context, tag);
    }

    /**
     * Lowest-level call: every helper that sends attributes ends here.
     */
    public void trackEventWithParams(Context context, String tag, HashMap<String, String> args) {
        MobclickAgent.onEvent(context, tag, args);
    }

    /**
     * Uses the application context, so callers need no Activity.
     */
    public void trackEventInApp(String tag) {
        trackEvent(App.getApp(), tag);
    }

    /**
     * Sends both attributes, present and from, together in one TouchSendPresent event.
     */
    public void trackSendPresent(String present, String from) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("present", present);
        args.put("from", from);
        trackEventWithMap("TouchSendPresent", args);
    }

    /**
     * Shared path for all the single-purpose helpers, so they never need a Context.
     */
    public void trackEventWithMap(String tag, HashMap<String, String> args) {
        trackEventWithParams(App.getApp(), tag, args);
    }

    /**
     * The location argument is recorded under the rank key.
     */
    public void trackOpenAnchorRank(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("rank", location);
        trackEventWithMap("TouchOpenAnchorRank", args);
    }

    public void trackOpenAnchorOther(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("anchor", location);
        trackEventWithMap("OpenAnchorOther", args);
    }

    /**
     * The location argument is recorded under the platform key, not location.
     */
    public void trackMoneyFree(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("platform", location);
        trackEventWithMap("TouchMoneyFree", args);
    }

    /**
     * The money argument is recorded under the type key.
     */
    public void trackMoneyBuy(String money) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", money);
        trackEventWithMap("TouchMoneyBuy", args);
    }

    public void trackVipBuy(String type) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", type);
        trackEventWithMap("TouchVipBuy", args);
    }

    /**
     * The location argument is recorded under the type key.
     */
    public void trackSetting(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", location);
        trackEventWithMap("TouchSetting", args);
    }

    public void trackShareAnchor(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("platform", location);
        trackEventWithMap("TouchShareAnchor", args);
    }

    public void trackShareTopic(String platform) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("platform", platform);
        trackEventWithMap("TouchShareTopic", args);
    }

    public void trackTopicMusicListSelect(String type) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", type);
        trackEventWithMap("TouchTopicMusicListSelect", args);
    }

    public void trackInterestAdd(String type) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", type);
        trackEventWithMap("TouchInterestAdd", args);
    }

    public void trackShareImpressionSelf(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("platform", location);
        trackEventWithMap("TouchShareImpressionSelf", args);
    }

    public void trackShareImpression(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("platform", location);
        trackEventWithMap("TouchShareImpression", args);
    }

    /**
     * This helper and trackLocationChangeRank differ only in the event name. Both send the
     * location key.
     */
    public void trackLocationChangeHome(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("location", location);
        trackEventWithMap("TouchLocationChangeHome", args);
    }

    public void trackLocationChangeRank(String location) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("location", location);
        trackEventWithMap("TouchLocationChangeRank", args);
    }

    public void trackVipBuySuccess(String type) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("type", type);
        trackEventWithMap("VipBuySuccess", args);
    }

    /**
     * Records which URL host opened the app.
     */
    public void trackOpenAppFromUrl(String host) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("host", host);
        trackEventWithMap("OpenAppFromUrl", args);
    }

    /**
     * The operation attribute shares the TouchRoomMusicControl event with the num attribute from
     * trackRoomMusicNumber.
     */
    public void trackRoomMusicControl(String type) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("operation", type);
        trackEventWithMap("TouchRoomMusicControl", args);
    }


}
