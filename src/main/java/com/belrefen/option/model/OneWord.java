/*
 * Holds one daily sentence built from a JSON object: its id, text, like flag and like count. Only
 * the like count can change after construction.
 */
package com.belrefen.option.model;

import org.json.JSONObject;

public class OneWord {

    private int wordId;
    private String word;
    private int hadTouchLikeIt;
    private int likes;

    public OneWord(JSONObject jsonObject) {
        wordId = jsonObject.optInt("id");
        word = jsonObject.optString("word");
        hadTouchLikeIt = jsonObject.optInt("had_touch_like_it");
        likes = jsonObject.optInt("likes");
    }

    public int getWordId() {
        return wordId;
    }

    /**
     * Lets a caller replace the count without rebuilding the object from JSON.
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getWord() {
        return word;
    }

    public int getHadTouchLikeIt() {
        return hadTouchLikeIt;
    }

    public int getLikes() {
        return likes;
    }
}
