/*
 * Shows the device's email contacts together with the app users whose emails match them. Creating
 * the view calls loadContactData, which runs GetContacts on a background thread to read every
 * email row from the contacts provider. On the main thread, onPostExecute copies the result into
 * items and emailsToQuery and calls postLoadingContact. postLoadingContact gives the list this
 * fragment as its data source and sends the emails to the server, whose reply fills serverItems
 * for the list to read through the DataSource methods. When contacts cannot be read or none are
 * found, the message view with its retry button replaces the list.
 */
package com.zennero.Zennero.friends;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.common.views.SingleMessageButtonView;
import com.zennero.Zennero.core.AppController;
import com.zennero.Zennero.friends.views.ContactUserListView;
import com.zennero.Zennero.network.ApiServiceDelegate;
import com.zennero.Zennero.network.UserService;
import com.zennero.Zennero.network.endpoint.UsersEndPoint;
import com.zennero.Zennero.unit.ContactUser;
import com.zennero.Zennero.unit.ZenneroError;
import com.zennero.Zennero.unit.User;

import java.util.ArrayList;
import java.util.HashSet;

import timber.log.Timber;

public class AuthFindContactFriendsFragment extends Fragment implements ContactUserListView.DataSource {
    ContentResolver contactResolver;
    /**
     * Replaced as a whole on each completed load; the list reads it through
     * contactUserListViewDataSource.
     */
    ArrayList<ContactUser> items = new ArrayList<>();
    /**
     * Users the server matched to emailsToQuery; cleared and refilled on each successful reply.
     */
    ArrayList<User> serverItems = new ArrayList<>();
    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    GetContacts myAsyncTask;
    /**
     * Being a set, it sends an address that appears on several contact rows only once; it is added
     * to but never cleared here, so it keeps addresses from earlier loads.
     */
    HashSet<String> emailsToQuery = new HashSet<>();

    // view elements ---------------------------------------------

    @InjectView(R.id.singleMessageButtonView)
    SingleMessageButtonView singleMessageButtonView;

    @InjectView(R.id.contactUserListView)
    ContactUserListView contactUserListView;

    // methods -----------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_auth_find_contact_friends, container, false);
        ButterKnife.inject(this, rootView);


        // If the resolver cannot be obtained, contactResolver stays null and loadContactData falls
        // back to the message view.
        try {
            contactResolver = getActivity().getContentResolver();
        } catch (Exception e) {
            Timber.e(e, "Content resolver cannot be resolved");
        }
        // The message view's button reruns the whole contact load.
        singleMessageButtonView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContactData();
            }
        });
        loadContactData();
        return rootView;
    }

    // fetch data -------------------------------------------------------------------

    protected void loadContactData() {

        // hide place holder view

        singleMessageButtonView.setVisibility(View.GONE);
        // The list is shown before the task starts; the else branch below or postLoadingContact
        // switches back when there is nothing to show.
        contactUserListView.setVisibility(View.VISIBLE);

        if (contactResolver != null) {
            // An AsyncTask instance can execute only once, so each load creates a new one.
            myAsyncTask = new GetContacts(contactResolver);
            myAsyncTask.execute();
        } else {
            // show place holder view
            singleMessageButtonView.setVisibility(View.VISIBLE);
            contactUserListView.setVisibility(View.GONE);
        }
    }

    protected void postLoadingContact() {

        // The server lookup starts only after contacts exist, since emailsToQuery is filled in the
        // same onPostExecute that calls this.
        if (items.size() > 0) {
            contactUserListView.setDataSource(this);
            contactUserListView.notifyDataSetChanged();
            if (emailsToQuery.size() > 0) {
                // query server
                loadServerData();
            }
        } else {
            // show place holder view
            singleMessageButtonView.setVisibility(View.VISIBLE);
            contactUserListView.setVisibility(View.GONE);
        }
    }

    protected void loadServerData() {
        if (emailsToQuery.size() > 0) {
            // query server
            UserService.with().getEmailUsers(emailsToQuery, new ApiServiceDelegate<UsersEndPoint>() {
                @Override
                public void success(UsersEndPoint object) {
                    Timber.i("Receive object, count: %d", object.user.size());
                    // cache items
                    serverItems.clear();
                    serverItems.addAll(object.user);
                    // The view field is null after onDestroyView resets the bindings, so a reply
                    // arriving after the view is gone only updates the cache.
                    if (contactUserListView != null) {
                        contactUserListView.notifyDataSetChanged();
                    }
                }

                @Override
                public void error(ZenneroError error) {
                    // The error is passed on when it is null or carries a throwable; any other
                    // error is dropped here.
                    if (error == null || error.getThrowable() != null) {
                        AppController.getInstance().handleError(error);
                    }
                }
            });
        }
    }

    // Datasource ---------------------------------------------------------------

    @Override
    public ArrayList<ContactUser> contactUserListViewDataSource() {
        return items;
    }

    @Override
    public ArrayList<User> contactServerUserListViewDataSource() {
        return serverItems;
    }

    // life cycle -------------------------------------------------------------

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (myAsyncTask != null) {
            // With false the running query is not interrupted, but a cancelled AsyncTask skips
            // onPostExecute, so postLoadingContact never touches the reset views.
            myAsyncTask.cancel(false);
        }
        ButterKnife.reset(this);
    }

    // tasks -------------------------------------------------------------------

    private class GetContacts extends AsyncTask<Void, Void, Void> {
        /**
         * The query returns one row per email address, so a contact with two addresses gives two
         * ContactUser entries with the same name.
         */
        private final String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA};
        /**
         * Built on the background thread and published to the fragment's fields only in
         * onPostExecute.
         */
        private ArrayList<ContactUser> contactUsers = new ArrayList<>();
        private HashSet<String> emailsQ = new HashSet<>();
        private ContentResolver contentResolver;

        public GetContacts(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (contactResolver != null) {
                Cursor cursor = contactResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        projection, // Which columns to return.
                        null,       // Which rows to return (all rows)
                        null,       // Selection arguments (none)
                        // Put the results in ascending order by name
                        ContactsContract.Contacts.DISPLAY_NAME + " ASC");
                if (cursor != null) {
                    try {

                        int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                        while (cursor.moveToNext()) {
                            long contactId = cursor.getLong(contactIdIndex);
                            String displayName = cursor.getString(nameIndex);
                            String email = cursor.getString(emailIndex);
                            ContactUser contactUser = new ContactUser();
                            contactUser.setName(displayName);
                            contactUser.setEmail(email);

                            emailsQ.add(email);

                            contactUsers.add(contactUser);
                        }

                    } catch (Exception e) {
                        // A failure partway through keeps the rows already read, and onPostExecute
                        // still publishes them.
                        Timber.e(e, "Cannot read contact");
                    } finally {
                        // Closing in finally releases the cursor whether reading finished or
                        // failed.
                        cursor.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the main thread, so the fragment's lists are replaced here rather than
            // in doInBackground.
            items.clear();
            items.addAll(contactUsers);
            emailsToQuery.addAll(emailsQ);
            postLoadingContact();
        }
    }
}
