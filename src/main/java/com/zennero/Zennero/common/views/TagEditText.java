/*
 * An EditText for composing text with @user tags and #hashtags. Callers record chosen users with
 * addTaggedUser. getCompiledTaggedList rescans the text with LinkifyHelper.nameHashPattern and
 * keeps the recorded users whose usernames still appear. getCompiledHashTagList extracts each
 * hashtag string. onSelectionChanged scans left from the cursor to see whether an @ word is being
 * typed, but only after setListView has supplied a list.
 */
package com.zennero.Zennero.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennero.Zennero.common.adapters.UserTagAdapter;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.LinkifyHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagEditText extends EditText {
    private CharSequence enteredText;
    private int cursorPosition, count, index;
    private CharSequence prefix, suffix;
    private boolean inUserTag;
    private String userPrefix;
    private ListView list;
    private TextView emptyView;
    /**
     * Holds every user added so far, whether or not the text still mentions them.
     */
    private ArrayList<User> taggedUser = new ArrayList<User>();

    private UserTagAdapter adapter;

    public TagEditText(Context context) {
        super(context);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListView(ListView list, TextView emptyView) {
        this.list = list;
        this.emptyView = emptyView;
    }

    public ArrayList<User> getCompiledTaggedList() {
        String str = this.getText().toString();

        Pattern pattern = LinkifyHelper.nameHashPattern;

        Matcher matcher = pattern.matcher(str);
        ArrayList<User> confirmedUser = new ArrayList<User>();

        while (matcher.find()) {
            // Drops the leading trigger character, e.g. "@ana" becomes "ana".
            String tag = matcher.group().substring(1);
            // A tag that occurs twice, or a user added twice, produces duplicate entries.
            for (User user : taggedUser) {
                if (user.getUsername().equals(tag))
                    confirmedUser.add(user);
            }
        }

        // An empty result is returned as null, so callers must check for null, not for size zero.
        if (confirmedUser.size() == 0)
            confirmedUser = null;

        return confirmedUser;
    }

    public ArrayList<String> getCompiledHashTagList() {
        ArrayList<String> hashTagList = new ArrayList<String>();
        String str = this.getText().toString();
        Pattern pattern = LinkifyHelper.tagHashPattern;
        Matcher matcher = pattern.matcher(str);

        while (matcher.find()) {
            String hashtag = matcher.group().substring(1);

            hashTagList.add(hashtag);
        }

        // As with tagged users, no hashtags yields null.
        if (hashTagList.size() == 0)
            hashTagList = null;

        return hashTagList;
    }

    private void init() {
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Skips a cursor at 0, where index would be -1.
        if (list != null && selEnd != 0) {
            cursorPosition = selEnd;
            index = cursorPosition - 1;
            count = 0;
            enteredText = this.getText().toString();
            //Determine whether the user has entered at least 1 character after @
            while (true) {
                //our trigger
                if (enteredText.charAt(index) == '@') {
                    inUserTag = (count >= 1) ? true : false;
                    break;
                } else if (enteredText.charAt(index) == ' ' || index == 0) {
                    inUserTag = false;
                    break;
                } else {
                    count++;
                    index--;//position the index to the left one step at a time until trigger is hit
                }
            }

            if (inUserTag) {
            }
        }
    }

    /**
     * Appends without checking for duplicates; only users whose names remain in the text survive
     * getCompiledTaggedList.
     */
    public void addTaggedUser(User query) {
        if (taggedUser != null) {
            taggedUser.add(query);
        }
    }
}
