/*
 * Last step of the config sync. It turns the fetched answers into a JSON array of objects holding
 * objectId, type, order and the English text, and stores that array's string under
 * "keyPrefAnswersOperator". It then broadcasts "actionTypeSyncedConfig". The broadcast is sent
 * whether the query or the JSON building failed, so listeners always learn that the sync ended. On
 * failure nothing is written, and the previously stored answers stay as they were.
 */
package io.newfaces.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.FindCallback;
import com.parse.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import io.newfaces.model.Answer;
import io.newfaces.util.PreferenceHelper;

/**
 * Keeps the operator's answers as the JSON array OperatorHelper reads, then tells the app that
 * the config is synced.
 */
class AnswersSyncCallback implements FindCallback<Answer> {
    /**
     * NewFacesApp.fetchConfig passes the application context here through ConfigSyncCallback.
     */
    final Context context;

    AnswersSyncCallback(Context context) {
        this.context = context;
    }

    @Override
    public void done(List<Answer> answers, ParseException e) {
        if (e == null) {
            try {
                JSONArray answersJSON = new JSONArray();
                for (Answer answer : answers) {
                    JSONObject answerJSON = new JSONObject();
                    answerJSON.put("objectId", answer.getObjectId());
                    answerJSON.put("type", answer.getType());
                    answerJSON.put("order", answer.getOrder());
                    answerJSON.put("en", answer.getEnglish());
                    answersJSON.put(answerJSON);
                }
                // The whole stored array is replaced, so an empty result stores an empty array.
                PreferenceHelper.putString("keyPrefAnswersOperator", answersJSON.toString(), context);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        } else {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("actionTypeSyncedConfig"));
    }
}
