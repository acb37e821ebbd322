/*
 * Reports learning activity to the server's CDT tracking web service, and screen and event hits to
 * Google Analytics. Each of the three track methods builds a GET URL under UrlBuilder.getBaseUrl()
 * and the given app path. The query holds the user's puid joined to the lesson id, plus the topic
 * and resource. It is sent through HttpClient with empty handlers, so responses and failures are
 * ignored. trackEvent sends through the application's shared Analytics tracker, and the class
 * keeps no state beyond the shared instance.
 */
package com.telvivan.wizlearnapp.util;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telvivan.wizlearnapp.Activities.WizlearnMainApp;
import lib.net.http.client.HttpClient;
import lib.net.http.client.ResponseHandler;

public class TrackingHelper {

    protected static TrackingHelper instance;

    public TrackingHelper() {
    }

    public static TrackingHelper getInstance(){
        if (instance == null){
            instance = new TrackingHelper();
        }
        return instance;
    }

    public void trackStatus(String app, String lessonId, String topicId, String resourceId){
        String url  =  UrlBuilder.getBaseUrl() + "/" +app+"/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetStatusByDeviceType?param=";
        // The puid and lesson id travel as one value, so puid 7 and lesson 12 give "puid=7_12".
        // resourceId is appended after "&" as it is, so the caller passes it as a ready key=value
        // pair.
        String pms = "puid=" + AsknlearnUtils.getPuid() + "_" + lessonId;
        pms += "&topicId=" + topicId;
        pms += "&" + resourceId;
        // Status 2 is fixed, and this query is sent without UrlEncoder.encryptParam, unlike
        // trackAccess and trackSession.
        pms += "&status=2";
        pms += "&paramType=android";
        url += pms;

        new HttpClient().get(url,new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
            }
            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    public void trackAccess(String app, String lessonId, String topicId, String resourceId){
        String url  =  UrlBuilder.getBaseUrl() + "/" +app+"/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetAccessByDeviceType?param=";
        String pms = "puid=" + AsknlearnUtils.getPuid() + "_" + lessonId;
        pms += "&topicId=" + topicId;
        pms += "&" + resourceId;
        pms = UrlEncoder.encryptParam(pms);
        // Only the fields built before encryptParam are encrypted; paramType is appended
        // afterwards, so it is sent unchanged.
        pms += "&paramType=android";
        url += pms;

        new HttpClient().get(url,new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
            }
            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    public void trackSession(String app, String lessonId, String topicId, String resourceId){
        String url  =  UrlBuilder.getBaseUrl() + "/" +app+"/webservice/ANLLesson/CDTWebService.asmx/CDT_Tracking_SetSessionByDeviceType?param=";
        String pms = "puid=" + AsknlearnUtils.getPuid() + "_" + lessonId;
        pms += "&topicId=" + topicId;
        pms += "&" + resourceId;
        // firstAccess is read from AsknlearnUtils at call time and goes into the encrypted part of
        // the query.
        pms += "&firstAccess=" + AsknlearnUtils.getFirstAccess();
        pms = UrlEncoder.encryptParam(pms);
        pms += "&paramType=android";
        url += pms;

        new HttpClient().get(url,new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
            }
            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }

    /** The session of a content page that was viewed, as trackSession sends it. */
    public void trackContent(String app, String lessonId, String topicId, String resourceId){
        trackSession(app, lessonId, topicId, resourceId);
    }

    /** trackEvent under the name some screens use. */
    public void logEvent(Context context, String event, Bundle eventBundle) {
        trackEvent(context, event, eventBundle);
    }

    public void trackEvent(Context context, String event, Bundle eventBundle) {
        // The application object must be WizlearnMainApp, or this cast fails.
        Tracker t = ((WizlearnMainApp) context.getApplicationContext()).getTracker(
                com.telvivan.wizlearnapp.Activities.WizlearnMainApp.AppTracker.APP_TRACKER);

        // The screen name is set on the shared tracker so that the screen view and the following
        // event both carry it. It is cleared at the end so that later hits from other callers are
        // not tagged with this screen.
        t.set("&cd", event);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Without a bundle the event defaults to category "Click", action "Launch" and an empty
        // label. With a bundle, a missing key yields null for that field.
        String cateId = eventBundle == null ? "Click" : eventBundle.getString("cate_id");
        String actId = eventBundle == null ? "Launch" : eventBundle.getString("act_id");
        String lavId = eventBundle == null ? "" : eventBundle.getString("lbl_id");

        HitBuilders.EventBuilder e = new HitBuilders.EventBuilder();
        e.set("&ec", cateId);
        e.set("&ea", actId);
        e.set("&el", lavId);
        t.send(e.build());
        t.set("&cd", null);

    }
}
