/*
 * Helpers for fill-in-the-blank topics. One turns a comma-separated answer string into per-blank
 * lists of accepted answers. Another maps each flattened answer position back to its blank.
 * delWithCompletion rewrites underscore runs in a title into <FILL> markers. Both answer parsers
 * split on ',' between blanks and '、' between alternatives, so their numbering lines up.
 */
package com.sellatia.cpa.ui.quicknote.topic;

import android.util.Log;

import com.sellatia.cpa.mvp.bean.quicknote.AnswerInfo;
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickTopicUtils {

    /**
     * A topic counts as finished only when it exists and both isDone and isUpdate are set.
     */
    public static boolean isTopicOver(QuickTopic quickTopic) {
        return quickTopic != null && quickTopic.isDone && quickTopic.isUpdate;
    }

    /**
     * Example: "a、b,c" gives {0:[a,b], 1:[c]}, with every AnswerInfo created as false. A null
     * string throws inside the try, so the result is an empty map.
     */
    public static HashMap<Integer, List<AnswerInfo>> completionTopicAnswers(String answerInfoStr) {
        HashMap<Integer, List<AnswerInfo>> mCompletionTopicAnswersMap = new HashMap<>();
        try {
            String[] anwsersArray = answerInfoStr.split(",");
            for (int i = 0; i < anwsersArray.length; i++) {
                String[] splitAnwsersArray = anwsersArray[i].split("、");
                List<AnswerInfo> answerList = new ArrayList<>();
                for(int k = 0; k < splitAnwsersArray.length; k++){
                    answerList.add(new AnswerInfo(splitAnwsersArray[k], false));
                }
                Log.v("QuickTopicUtils", "completionTopicAnswers answer = " + answerList + "  i=" + i);
                mCompletionTopicAnswersMap.put(i, answerList);
            }
        } catch (Exception ignored) {
        }
        return mCompletionTopicAnswersMap;
    }

    /**
     * Numbers the answers across all blanks in order: "a、b,c" gives {0:0, 1:0, 2:1}, meaning
     * answer 2 belongs to blank 1. Null input yields an empty map.
     */
    public static HashMap<Integer, Integer> completionTopicAnswersIndex(String answers) {
        Log.v("QuickTopicUtils", "answers = " + answers);
        HashMap<Integer, Integer> mCompletionTopicAnswersIndexMap = new HashMap<>();
        try {
            String[] anwsersArray = answers.split(",");
            int k = 0;
            for (int i = 0; i < anwsersArray.length; i++) {
                if(anwsersArray[i].contains("、")){
                    String[] splitAnwsersArray = anwsersArray[i].split("、");
                    for(int j = 0; j < splitAnwsersArray.length; j++){
                        mCompletionTopicAnswersIndexMap.put(k, i);
                        Log.v("QuickTopicUtils", "completionTopicAnswersIndex contains 、 index = " + k + "  i=" + i);
                        k++;
                    }
                } else {
                    Log.v("QuickTopicUtils", "completionTopicAnswersIndex index = " + k + "  i=" + i);
                    mCompletionTopicAnswersIndexMap.put(k, i);
                    k++;
                }
            }
        } catch (Exception ignored) {
        }
        return mCompletionTopicAnswersIndexMap;
    }

    public static String delWithCompletion(String title) {
        Log.v("QuickTopicUtils", "delWithCompletion title = " + title);
        // Existing uppercase markers become "<fill>" first, so after the next step "<FILL>" marks
        // only the replaced underscore runs.
        String str = title.replaceAll("<FILL>", "<FILL>".toLowerCase());
        // The pattern needs two or more underscores: "x__y" becomes "x<FILL>y", while a single "_"
        // stays as it is.
        str = regReplace(str, "\\_+\\_", "<FILL>");
        Log.v("QuickTopicUtils", "delWithCompletion str = " + str);
        return str;
    }

    public static String regReplace(String str, String pattern, String replace) {
        Pattern pattern1 = Pattern.compile(pattern);
        Matcher matcher = pattern1.matcher(str);
        return matcher.replaceAll(replace);
    }

}
