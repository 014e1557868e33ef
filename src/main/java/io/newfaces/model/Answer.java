/*
 * Parse-backed answer option holding English text, a type and an order under the keys en, type and
 * order.
 */
package io.newfaces.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Locale;

/**
 * This class represents one of the possible Answer for a Questions.
 */

@ParseClassName("Answer")
public class Answer extends ParseObject {

    /**
     * Parse subclasses need a public no-argument constructor to build instances from server data.
     */
    public Answer() {
        super();
    }

    public Answer(int type, int order, String textInEnglish) {
        super();
        this.put("en", textInEnglish);
        this.put("type", type);
        this.put("order", order);
    }

    public String getEnglish() {
        return getString("en");
    }

    /**
     * getInt returns 0 when the key was never set.
     */
    public int getType() {
        return this.getInt("type");
    }

    public int getOrder() {
        return this.getInt("order");
    }

    public String getLocalText() {
        String current = Locale.getDefault().getCountry();
        String english = this.getEnglish();
        return (current.equals("en")) ? this.getEnglish() : english;
    }
}
