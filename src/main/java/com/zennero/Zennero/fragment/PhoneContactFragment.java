/*
 * Reads the device contacts on a background thread each time its view is created. onCreateView
 * inflates a list layout, fetches the ContentResolver and starts a GetContactTask, whose
 * doInBackground calls getPhoneContact. That method steps through every contact. For each one it
 * queries the phone rows when HAS_PHONE_NUMBER is positive, queries the email rows, and closes
 * each cursor after stepping through it. onDestroy cancels the running task.
 */
package com.zennero.Zennero.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.Slog;

import java.util.ArrayList;

@Deprecated
public class PhoneContactFragment extends Fragment {

    protected ListView list;
    protected ArrayList<String> email = new ArrayList<String>();
    protected ActionBarActivity mContext;
    private GetContactTask getContactTask;
    private ContentResolver contentResolver = null;

    public void onAttach(Activity activity) {

        // The host must be an ActionBarActivity; any other activity makes this cast throw.
        this.mContext = (ActionBarActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_contact, container, false);
        list = (ListView) rootView.findViewById(R.id.phone_contact_list);
        // If the activity lookup throws, contentResolver stays null and getPhoneContact then does
        // nothing.
        try {
            contentResolver = getActivity().getContentResolver();
        } catch (Exception e) {
            Slog.i(getClass(), e.toString());
        }
        // Each onCreateView starts a new task, and only the latest is kept in getContactTask for
        // onDestroy to cancel.
        getContactTask = new GetContactTask();
        getContactTask.execute();
        return rootView;
    }

    private class GetContactTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the main thread, so the contact queries do not block the UI.
         */
        protected Void doInBackground(Void... params) {

            getPhoneContact();
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, and not at all if the task was
         * cancelled.
         */
        protected void onPostExecute(Void result) {
            if (email.size() > 0) {
            }
        }
    }

    private void getPhoneContact() {
        if (contentResolver != null) {
            try {
                Cursor pCur = null;
                Cursor emailCur = null;
                // A null projection and selection return every column of every contact.
                Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    // HAS_PHONE_NUMBER is read as text and parsed; a value above 0 triggers the
                    // phone query.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // The contact id is concatenated into the selection, so a contact whose
                        // _ID is 42 gives "contact_id = 42".
                        pCur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        if (pCur != null) {
                            while (pCur.moveToNext()) {
                            }
                            pCur.close();
                        }
                    }
                    emailCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
                    if (emailCur != null) {
                        while (emailCur.moveToNext()) {
                        }
                        emailCur.close();
                    }
                }
                cur.close();
            } catch (Exception e) {
                // Any exception, including a failed parse or a null top-level cursor, is logged
                // and ends the scan.
                Slog.i(getClass(), e.toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // cancel(true) may interrupt the background thread; the check skips a second cancel,
            // and any exception is logged instead of thrown.
            if ((getContactTask != null) && (!getContactTask.isCancelled())) {
                getContactTask.cancel(true);
            }
        } catch (Exception e) {
            Slog.exception(e);
        }
    }
}
