/*
 * Provides an EditText that tracks whether the cursor sits inside an @-mention and extracts
 * mentioned users and hashtags from its text. onSelectionChanged scans backward from the cursor to
 * set inUserTag. Users offered for tagging are collected through addTaggedUser.
 * getCompiledTaggedList keeps only those whose usernames still appear as matches of
 * LinkifyHelper's name pattern, and getCompiledHashTagList collects the tag pattern matches.
 */
package com.zennero.Zennero.ui;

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

public class TagEditText extends EditText{
	
	private String userPrefix;
    private CharSequence enteredText ;
	private CharSequence prefix,suffix;
    private ListView list;
    private TextView emptyView;
    private boolean inUserTag;
    private UserTagAdapter adapter;
    private int cursorPosition,count, i;
	private ArrayList<User> taggedUser = new ArrayList<User>();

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
	
	private void init() {
		
	}
	
	public void setListView(ListView list, TextView emptyView){
        this.list = list;
        this.emptyView = emptyView;
        
    }
	
	
	@Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The scan starts at selEnd - 1, so a cursor at 0 returns early; nothing is tracked until
        // setListView has supplied a list.
        if(list == null || selEnd == 0) return;

        cursorPosition =  selEnd;
        i = cursorPosition - 1 ;
        count = 0; 
        enteredText  = getText().toString();

        // Example: with the text "hi @bo" and the cursor at 6, the scan sees 'o' (count 1), then
        // 'b' (count 2), then '@', so inUserTag becomes true. For "hi @", the '@' is found with
        // count 0, so it becomes false.
        while(true)
        {
            if (enteredText.charAt(i) == '@')  //  if got @
            {
                inUserTag = count < 1? false : true; // at least one char after the @
                break;
            }

            // i == 0 is tested only after the '@' check, so an '@' at the very start still counts
            // as a mention.
            if (enteredText.charAt(i) == ' '|| i ==0)  // reached a space or the start of the text
            {
                inUserTag = false;
                break;
            }
            else
            {
                count++;
                i--;
            }
        }
    }

	public void addTaggedUser(User f) {
        if(taggedUser != null)
            taggedUser.add(f);
    }
	
	public ArrayList<User> getCompiledTaggedList()
    {
        String str = this.getText().toString();
        Pattern pattern = LinkifyHelper.nameHashPattern;
        Matcher matcher = pattern.matcher(str);

        ArrayList<User> confirmedUser = new ArrayList<User>();
        while(matcher.find())
        {            
            // substring(1) drops the first character of the match before comparing it with
            // getUsername; a user mentioned twice, or added twice, is added once for each match.
            String username = matcher.group().substring(1);
            for(User n : taggedUser)
            {
                if(n.getUsername().equals(username))
                {
                    confirmedUser.add(n);
                }
            }
        }

        // Returns null rather than an empty list when nothing matched, so callers must check for
        // null; getCompiledHashTagList does the same.
        if(confirmedUser.size() == 0 ){
            confirmedUser = null;
        }
        return confirmedUser;
    }
	
	public ArrayList<String> getCompiledHashTagList()
    {
        ArrayList<String> hashTagList = new ArrayList<String>();

        String str = this.getText().toString();
        Pattern pattern = LinkifyHelper.tagHashPattern;
      
        Matcher matcher = pattern.matcher(str);
        while(matcher.find())
        {            
            String hashtag = matcher.group().substring(1);
            hashTagList.add(hashtag);

        }

        if(hashTagList.size() == 0 ){
            hashTagList = null;
        }
        return hashTagList;
    }


}
