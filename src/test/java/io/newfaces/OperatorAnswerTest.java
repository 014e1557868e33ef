/*
 * Checks OperatorHelper's answer choice against answers written straight into the preference the
 * config sync fills. store builds the JSON rows, and reply passes text to getAnswerForText. With
 * no answers stored, string resources serve as fallbacks. With answers stored, a keyword picks the
 * type, text without a usable keyword gets type 1, and the welcome uses order 0 or 1 of type 0.
 * Answers of one type are handed out in order and then start again.
 */
package io.newfaces;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.newfaces.operator.OperatorHelper;
import io.newfaces.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;

/** The rules the operator answers by: keyword choice, fallbacks, and the cycle of given answers. */
public class OperatorAnswerTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Stores answers as the config sync does; each is {type, order, en}, its text as its id. */
    private void store(Object[]... answers) throws Exception {
        JSONArray json = new JSONArray();
        for (Object[] a : answers) {
            // The text doubles as objectId, so distinct texts give distinct ids.
            json.put(new JSONObject().put("objectId", a[2]).put("type", a[0]).put("order", a[1]).put("en", a[2]));
        }
        PreferenceHelper.putString("keyPrefAnswersOperator", json.toString(), app);
    }

    private String reply(String text) {
        return OperatorHelper.getAnswerForText(app, text).getLocalText();
    }

    @Test
    public void keywordChoosesTypeWithFallbacks() throws Exception {
        // Before anything is stored, each call falls back to a resource string.
        assertEquals(app.getString(R.string.fallback_operator_no_keyword_message), reply("a tip?"));
        assertEquals(app.getString(R.string.fallback_operator_welcome_message_0),
                OperatorHelper.getWelcomeAnswer(app, true).getLocalText());
        assertEquals(app.getString(R.string.fallback_operator_welcome_message_1),
                OperatorHelper.getWelcomeAnswer(app, false).getLocalText());

        // The rows are stored out of order, so the order field, not the position, decides which
        // welcome is returned.
        store(new Object[]{0, 1, "back"}, new Object[]{0, 0, "hello"},
                new Object[]{1, 0, "pardon"}, new Object[]{3, 0, "tip"});
        assertEquals("hello", OperatorHelper.getWelcomeAnswer(app, true).getLocalText());
        assertEquals("back", OperatorHelper.getWelcomeAnswer(app, false).getLocalText());
        // Upper case and a plural still match the tip keyword.
        assertEquals("tip", reply("Any TIPS?"));
        assertEquals("tip", reply("a joke or a tip"));
        // No type-4 answers are stored, so the joke request gets the type-1 answer.
        assertEquals("pardon", reply("tell me a joke"));
        assertEquals("pardon", reply("how are you?"));
    }

    @Test
    public void givenAnswersCycleWithinTheirType() throws Exception {
        store(new Object[]{3, 0, "tip A"}, new Object[]{4, 0, "joke C"},
                new Object[]{3, 1, "tip B"}, new Object[]{4, 1, "joke D"});
        // Tips go A, B, A and jokes go C, D, C, each in its own order field sequence, unaffected
        // by the other type's turns.
        assertEquals("tip A", reply("tip"));
        assertEquals("joke C", reply("joke"));
        assertEquals("tip B", reply("tip"));
        assertEquals("tip A", reply("tip"));
        assertEquals("joke D", reply("joke"));
        assertEquals("joke C", reply("joke"));
        assertEquals("tip B", reply("tip"));
    }
}
