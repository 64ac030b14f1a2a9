/*
 * Drives the find-friends screens under Robolectric. setUp empties the contacts list, clears any
 * Facebook account, and registers Contacts as the contacts provider. It then restarts the backend
 * with the sample data and saves a signed-in user. Each test fills contacts or an account before
 * open() walks from Init to AuthFindInviteFriendsActivity and picks out its two tab fragments.
 * Lists fill asynchronously, so checks poll with StandIn.waitFor.
 */
package com.zennero.Zennero.friends;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.sromku.simple.fb.SimpleFacebook;
import com.zennero.Zennero.R;
import com.zennero.Zennero.StandIn;
import com.zennero.Zennero.main.Init;
import com.zennero.Zennero.main.MainActivity;
import com.zennero.Zennero.main.views.AuthProfileToolbarButton;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.search.views.FollowButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding friends, from the program's start (Init → the main screen, signed in → the
 * toolbar's profile button → the profile's find-friends item): the device's contacts and Facebook
 * friends, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

    /** The device's contacts: name and email, one row per email. */
    static final List<String[]> contacts = new ArrayList<>();

    /**
     * Answers every query with the same three columns, one row per entry of contacts, ignoring the
     * Uri, projection, selection and sort order.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA});
            // Contact IDs count from 1 in list order: two entries give rows with IDs 1 and 2.
            for (int i = 0; i < contacts.size(); i++) cursor.addRow(new Object[]{i + 1, contacts.get(i)[0], contacts.get(i)[1]});
            return cursor;
        }

        /**
         * Only query returns data; the other operations do nothing and report no change.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Set by open(); a tab field stays null if the activity holds no fragment of that type.
     */
    private AuthFindInviteFriendsActivity friends;
    private AuthFindContactFriendsFragment contactsTab;
    private AuthFindFacebookFriendsFragment facebookTab;

    @Before
    public void setUp() throws Exception {
        // contacts is static and shared by every test, so it is emptied before each one.
        contacts.clear();
        SimpleFacebook.clearAccount();
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to
        // Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // The backend restarts before the sign-in, so the user is saved against fresh sample data.
        StandIn.fresh(StandIn.SAMPLE_DATA);
        StandIn.saveSignedInUser("alice@example.com", "alicepass1");
    }

    private void open() {
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        // Init is expected to start MainActivity once a user is saved; its next started intent
        // builds the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The profile button is found by type among the toolbar's children, and every match is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof AuthProfileToolbarButton) toolbar.getChildAt(i).performClick();
        }
        AuthProfileActivity profile = Robolectric.buildActivity(AuthProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // clickMenuItem returns false when no menu item has that id, which fails the test here.
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_invite_friends));
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(AuthFindInviteFriendsActivity.class.getName(), intent.getComponent().getClassName());
        friends = Robolectric.buildActivity(AuthFindInviteFriendsActivity.class, intent).setup().get();
        for (Fragment f : friends.getSupportFragmentManager().getFragments()) {
            if (f instanceof AuthFindContactFriendsFragment) contactsTab = (AuthFindContactFriendsFragment) f;
            if (f instanceof AuthFindFacebookFriendsFragment) facebookTab = (AuthFindFacebookFriendsFragment) f;
        }
    }

    private static RecyclerView list(View listView, int id) {
        // Unwraps the SuperRecyclerView to the RecyclerView that holds the adapter and view
        // holders.
        return ((SuperRecyclerView) listView.findViewById(id)).getRecyclerView();
    }

    private static View row(RecyclerView list, int position) {
        // A row exists only after the list lays it out, so this polls until a holder is present at
        // that position.
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void contactsWhoUseTheAppCanBeFollowedAndTheOthersInvitedByEmail() {
        contacts.add(new String[]{"Danny Diaz", "danny@example.com"});
        contacts.add(new String[]{"Zoe", "zoe@example.com"});
        open();
        final RecyclerView list = list(contactsTab.contactUserListView, R.id.contactUserList);
        // danny.dj, then the invite header and both contacts.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        View danny = row(list, 0);
        assertEquals("danny.dj", ((TextView) danny.findViewById(R.id.username)).getText().toString());
        assertEquals("Invite Friends", ((TextView) row(list, 1)).getText().toString());
        final FollowButton follow = (FollowButton) danny.findViewById(R.id.rectFollow);
        // Following goes through the backend, so the button's style changes only after the answer
        // arrives.
        follow.performClick();
        StandIn.waitFor(() -> follow.getStyle() == FollowButton.STYLE_FOLLOWING);

        // Position 3 is the last row, the second contact under the invite header.
        View zoe = row(list, 3);
        assertEquals("zoe@example.com", ((TextView) zoe.findViewById(R.id.emailAddress)).getText().toString());
        zoe.performClick();
        // Tapping the row starts an intent whose EXTRA_INTENT carries the email intent; its
        // recipients and text are checked.
        Intent email = shadowOf(friends).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"zoe@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Join me on Zennero:\nhttps://www.invite.example/invitation/alicemoon", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutContactsTheMessageShows() {
        open();
        // With no contacts, the tab shows its message view and hides the list.
        StandIn.waitFor(() -> contactsTab.singleMessageButtonView.getVisibility() == View.VISIBLE);
        assertEquals("No contacts with an email address.", contactsTab.singleMessageButtonView.getTextView().getText().toString());
        assertEquals(View.GONE, contactsTab.contactUserListView.getVisibility());
    }

    @Test
    public void facebookFriendsWhoUseTheAppListAfterSigningIn() {
        // Gives Facebook an account granting email and user_friends before the screen opens.
        SimpleFacebook.setAccount("fb-token-alice", "fb-100", "Alice Moon", "alice@example.com", null, "email", "user_friends");
        open();
        // Page 1 is the Facebook tab; its placeholder shows until the button is pressed.
        friends.pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, facebookTab.placeHolderView.getVisibility());
        facebookTab.placeHolderButtonView.performClick();
        final RecyclerView list = list(facebookTab.facebookUserListView, R.id.facebookUserList);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("danny.dj", ((TextView) row(list, 0).findViewById(R.id.username)).getText().toString());
        assertEquals("eve_echo", ((TextView) row(list, 1).findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, facebookTab.placeHolderView.getVisibility());
    }

    @Test
    public void aDeclinedFacebookSignInLeavesTheMessageWithoutTheList() {
        // No account was set after setUp cleared it, so the sign-in the button starts is declined.
        open();
        friends.pager.setCurrentItem(1);
        facebookTab.placeHolderButtonView.performClick();
        // A condition already true makes waitFor pump the main looper once, so callbacks already
        // queued run before the checks.
        StandIn.waitFor(() -> true);
        assertEquals(View.VISIBLE, facebookTab.placeHolderView.getVisibility());
        assertEquals(View.GONE, facebookTab.facebookUserListView.getVisibility());
        assertEquals("Connect with Facebook to find friends.", facebookTab.placeHolderTextView.getText().toString());
    }
}
