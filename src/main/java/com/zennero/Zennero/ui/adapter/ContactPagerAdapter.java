/*
 * Supplies the pages and tab titles for the contact screen, which has a single page showing a
 * FacebookContactFragment.
 */
package com.zennero.Zennero.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zennero.Zennero.R;
import com.zennero.Zennero.fragment.FacebookContactFragment;

import java.util.Locale;

public class ContactPagerAdapter extends FragmentPagerAdapter {

protected Context mContext;

public ContactPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    mContext = context;
}

@Override
public Fragment getItem(int position) {
    // A new fragment is returned for every position, but getCount limits the pager to position 0.
    return new FacebookContactFragment();
}

@Override
public int getCount() {
    // show only 1 page
    return 1;
}

@Override
public CharSequence getPageTitle(int position) {
    // Titles are upper-cased with the default locale.
    Locale l = Locale.getDefault();
    String title = null;
    switch (position) {
        case 0:
            title = mContext.getString(R.string.facebook_contact_facebook_friends).toUpperCase(l);
            break;
        case 1:
            title = mContext.getString(R.string.title_contact1).toUpperCase(l);
    }
    return title;
}

/**
 * Position 0 gets the Facebook icon; any other position falls back to the email icon.
 */
public int getIcon(final int position){
    int iconResource = R.drawable.email_form_icon;
    switch(position){
        case 0:
            iconResource = R.drawable.facebook_form_icon;
            break;
    }
    return iconResource;
}
}
