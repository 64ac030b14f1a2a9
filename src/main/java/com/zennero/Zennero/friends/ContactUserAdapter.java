/*
 * Shows one list of app users first, then, when there are phone contacts, an "Invite Friends"
 * header followed by those contacts. getItemViewType picks each row's kind from the sizes of the
 * two lists, and onCreateViewHolder inflates the matching layout. positionOfItem turns an adapter
 * position back into an index in serverUsers or contactUsers. Binding and the holders' click
 * handlers fetch items through the OrNull getters, so an index outside either list yields no item
 * instead of an exception. Tapping a user opens their profile; tapping a contact prepares an
 * invitation email.
 */
package com.zennero.Zennero.friends;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zennero.Zennero.R;
import com.zennero.Zennero.analyzer.GoogleAnalyzer;
import com.zennero.Zennero.network.SBUser;
import com.zennero.Zennero.profile.AuthProfileActivity;
import com.zennero.Zennero.profile.views.ProfilePicView;
import com.zennero.Zennero.search.views.FollowButton;
import com.zennero.Zennero.unit.ContactUser;
import com.zennero.Zennero.unit.User;
import com.zennero.Zennero.util.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the row kinds that getItemViewType returns and onCreateViewHolder tests; only
     * their distinctness matters.
     */
    private static final int CONTACT_VIEW_TYPE = 3;
    private static final int HEADER = 2;
    private static final int SERVER_DATA_VIEW_TYPE = 1;

    /**
     * The constructor keeps these list objects by reference, so the caller's later changes to them
     * show up after notifyDataSetChanged.
     */
    ArrayList<ContactUser> contactUsers;
    ArrayList<User> serverUsers;

    public ContactUserAdapter(ArrayList<ContactUser> contactUsers, ArrayList<User> serverUsers) {
        this.contactUsers = contactUsers;
        this.serverUsers = serverUsers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stays null only for a view type other than the three constants, which
        // getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        if (viewType == CONTACT_VIEW_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_contact_user, parent, false);
            holder = new ContactUserViewHolder(v);
        } else if (viewType == HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == SERVER_DATA_VIEW_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_user, parent, false);
            holder = new ServerUserViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the binding, not the view type. Header rows match neither
        // branch because their text is set once in the constructor.
        if (holder instanceof ServerUserViewHolder) {
            ServerUserViewHolder myHolder = (ServerUserViewHolder) holder;
            // Server users occupy the first rows, so the adapter position is also their index in
            // serverUsers.
            User user = getUserOrNull(positionOfItem(position, SERVER_DATA_VIEW_TYPE));

            // When the index is out of range, a recycled row keeps whatever it last showed.
            if (null != user) {
                // pic
                Picasso.with(holder.itemView.getContext())
                        .load(TextUtils.isEmpty(user.getProfilePicUrl()) ? null : user.getProfilePicUrl())
                        .fit()
                        .centerCrop()
                        .into(myHolder.profilePicView);

                // name
                myHolder.username.setText(user.getUsername());

                // friendship
                myHolder.followButton.setTargetUser(user);
            }
        } else if (holder instanceof ContactUserViewHolder) {
            ContactUserViewHolder myHolder = (ContactUserViewHolder) holder;
            // With 3 server users and 2 contacts, position 4 maps to contact index 4 - 1 - 3 = 0.
            ContactUser contactUser = getContactUserOrNull(positionOfItem(position, CONTACT_VIEW_TYPE));
            if (null != contactUser) {
                myHolder.displayName.setText(contactUser.getName());
                myHolder.emailAddress.setText(contactUser.getEmail());
            }
        }
    }

    @Override
    public int getItemCount() {
        // One slot is added for the header, but only when there is at least one contact. For
        // example, 2 contacts and 3 server users give 2 + 1 + 3 = 6 rows.
        int size = contactUsers.size();
        if (size > 0) {
            ++size;
        }
        return size + serverUsers.size();
    }

    @Override
    public int getItemViewType(int position) {

        // With contacts present and 3 server users, positions 0 to 2 are users, 3 is the header
        // and 4 onward are contacts.
        if (contactUsers.size() > 0 && position <= serverUsers.size()) {
            if (position == serverUsers.size()) {
                return HEADER;
            } else {
                return SERVER_DATA_VIEW_TYPE;
            }
        } else if (position < serverUsers.size()) {
            // This is reached only when there are no contacts; then getItemCount equals
            // serverUsers.size() and no header exists.
            return SERVER_DATA_VIEW_TYPE;
        } else {
            // This is reached for positions past the header when contacts exist.
            return CONTACT_VIEW_TYPE;
        }

    }

    // view types
    // -->  [i, j, k, HEADER, item, item, item]

    private int positionOfItem(int position, int type) {
        // Maps an adapter position to an index in the list for the given row kind. The header maps
        // to 0, and an unknown kind throws.
        int i = 0;
        if (type == HEADER) {
            i = 0;
        } else if (type == SERVER_DATA_VIEW_TYPE) {
            i = position;
        } else if (type == CONTACT_VIEW_TYPE) {
            // Subtracting 1 skips the header row that comes before the contacts.
            if (contactUsers.size() > 0) {
                i = position - 1 - serverUsers.size();
            } else {
                i = 0;
            }
        } else {
            throw new IllegalArgumentException("Expected type should be CONTACT_VIEW_TYPE, HEADER or SERVER_DATA_VIEW_TYPE");
        }
        return i;
    }

    /**
     * Any failure in the lookup, such as an index outside the list, is swallowed and returned as
     * null, and every caller checks for null.
     */
    private ContactUser getContactUserOrNull(int position) {
        ContactUser user = null;
        try {
            user = contactUsers.get(position);
        } catch (Exception ignore) {
        }
        return user;
    }

    private User getUserOrNull(int position) {
        User user = null;
        try {
            user = serverUsers.get(position);
        } catch (Exception ignore) {
        }
        return user;
    }

    /**
     * A row for an app user, showing the profile picture, the username and a follow button bound
     * to that user.
     */
    class ServerUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.user_icon)
        ProfilePicView profilePicView;

        @InjectView(R.id.username)
        TextView username;

        @InjectView(R.id.rectFollow)
        FollowButton followButton;

        public ServerUserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the adapter is changing. The lookup then fails,
            // getUserOrNull returns null and the tap does nothing.
            User user = getUserOrNull(positionOfItem(getAdapterPosition(), SERVER_DATA_VIEW_TYPE));
            if (user != null) {
                AuthProfileActivity.startMeWithUserId(v.getContext(), user.getUserId());
            }
        }
    }

    /**
     * A row for a phone contact, showing the name and email; a tap starts an invitation to that
     * address.
     */
    class ContactUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.displayName)
        TextView displayName;

        @InjectView(R.id.emailAddress)
        TextView emailAddress;

        public ContactUserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The analytics event is recorded on every tap, even when the contact can no longer be
            // resolved.
            ContactUser user = getContactUserOrNull(positionOfItem(getAdapterPosition(), CONTACT_VIEW_TYPE));
            GoogleAnalyzer.createEvent("Auth Find Friends", "Invite Contact Friends using email");
            if (user != null) {
                // The invitation address is appended only when a signed-in user with a username
                // exists; otherwise the body holds just the greeting line.
                String emailBody = "Join me on Zennero:\n";
                if (SBUser.currentUser() != null && SBUser.currentUser().getUsername() != null) {
                    emailBody += String.format("https://www.invite.example/invitation/%s", SBUser.currentUser().getUsername());
                }
                // The email goes only to the tapped contact's address, with a fixed subject.
                CommonUtils.prepareEmail(v.getContext(), new String[]{user.getEmail()}, "Join me on Zennero", emailBody);
            }
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.header)
        TextView header;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The text is fixed here, so onBindViewHolder never needs to touch header rows.
            header.setText("Invite Friends");
        }
    }
}
