/*
 * Renders contact rows from a Contacts cursor for AllContactsTabFragment, with an alphabetical
 * header over the first contact of each initial letter. newView inflates a row and caches its
 * child views in a ContactViewHolder tag. bindView decides the header for each position and sets
 * the name and photo. It shows a free-call marker when the contact has a local number and SIP is
 * registered, then attaches click and touch listeners. The adapter is created with no cursor, so
 * it shows no rows until one is set.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialerplus.applecard.demandedcalls.calls.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

final class ContactsCursorAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * The fragment supplies the inflater, the saved state, the view pager and the local-number
     * lookup used while binding.
     */
    final AllContactsTabFragment phonebook;
    private HashMap rowCache = new HashMap();

    public ContactsCursorAdapter(AllContactsTabFragment phonebook) {
        // autoRequery is false, so the adapter does not requery the cursor by itself when the
        // contacts change.
        super(AllContactsTabFragment.appContext, null, false);
        this.phonebook = phonebook;
    }

    // A row starts a new section when it is the first row or its initial
    // letter differs from the previous row's.
    private static boolean isNewSection(Cursor cursor) {
        int position = cursor.getPosition();
        String name = cursor.getString(cursor
                .getColumnIndex(Contacts.DISPLAY_NAME));
        String previousName = "";
        // For the first row moveToPosition(-1) fails, so previousName stays empty and the row
        // starts a section.
        if (cursor.moveToPosition(position - 1))
            previousName = cursor.getString(cursor
                    .getColumnIndex(Contacts.DISPLAY_NAME));
        // Restoring the position is required because newView and bindView read the same cursor
        // right after this call.
        cursor.moveToPosition(position);
        // Example: after "anna", "Bob" starts a section because B is a letter that differs from A.
        // "#1" after "anna" is not a letter, so it joins the previous section. An empty previous
        // name, as for the first row, always starts one.
        boolean isNew = previousName.equalsIgnoreCase("")
                || (Character.isLetter(name.toUpperCase(Locale.ENGLISH).charAt(0)) && !name
                        .toUpperCase(Locale.ENGLISH).substring(0, 1)
                        .equalsIgnoreCase(
                                previousName.toUpperCase(Locale.ENGLISH).substring(0, 1)));
        return isNew;
    }

    @Override
    public final View newView(Context context, Cursor cursor,
            ViewGroup parentView) {
        View view = this.phonebook.getLayoutInflater(this.phonebook.savedState).inflate(
                R.layout.phonebook_contact_row, null);

        // The activated-state background is used only from Honeycomb (API 11) on, the level that
        // added the view activated state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            view.setBackgroundResource(R.drawable.phonebook_list_background_activated);
        else
            view.setBackgroundResource(R.drawable.phonebook_list_background);

        ContactViewHolder holder = new ContactViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tvName);
        holder.callFreeView = (ImageView) view.findViewById(R.id.callfree);
        holder.photoView = (ImageView) view.findViewById(R.id.contact_image);
        holder.headerView = (TextView) view.findViewById(R.id.header);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.content);
        holder.headLayout = (LinearLayout) view.findViewById(R.id.head);
        // bindView recomputes this on every bind, since the same view can later show
        // another row.
        holder.isSectionStart = isNewSection(cursor);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            // The holder was stored by newView, so reading it back avoids a findViewById call for
            // each child on every bind.
            ContactViewHolder holder = (ContactViewHolder) view.getTag();
            holder.isSectionStart = isNewSection(cursor);
            String name = cursor.getString(cursor
                    .getColumnIndex(Contacts.DISPLAY_NAME));
            if (holder.isSectionStart == true) {
                holder.headLayout.setVisibility(View.VISIBLE);
                // The header is the first character upper-cased: "bob" gives "B", and "+44 office"
                // gives "#".
                if (Character.isLetter(name.charAt(0)))
                    holder.headerView.setText(name.substring(0, 1).toUpperCase());
                else
                    holder.headerView.setText("#");
            } else
                holder.headLayout.setVisibility(View.GONE);

            holder.nameView.setText(name);
            String image = cursor.getString(cursor
                    .getColumnIndex(Contacts.PHOTO_ID));
            long id = cursor
                    .getLong(cursor.getColumnIndex(Contacts._ID));
            // When viewPager.getCurrentItem() returns 2, photos are never loaded. callFreeView is set again
            // just below either way.
            if (this.phonebook.viewPager.getCurrentItem() != 2) {

                // PHOTO_ID is null when the contact has no photo. Otherwise the stream is opened
                // from the contact URI, for example CONTENT_URI with 42 appended for id 42.
                if (image != null) {
                    Uri icon = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, id);
                    InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                            AllContactsTabFragment.appContext.getContentResolver(), icon);
                    holder.photoView.setImageBitmap(BitmapFactory.decodeStream(is));
                } else
                    holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
            } else {
                holder.photoView.setImageResource(R.drawable.pic_phonebook_no_image);
                holder.callFreeView.setImageResource(R.drawable.ic_phonebook_transparent);
            }
            // The marker needs both a local number for this contact id and an active SIP
            // registration; in every other case the transparent image is shown.
            if (this.phonebook.getLocalNumber(id) != null && SIPProvider.registered)
                holder.callFreeView.setImageResource(R.drawable.ic_phonebook_inaani);
            else
                holder.callFreeView.setImageResource(R.drawable.ic_phonebook_transparent);
            // The click listener keeps this row's contact, so it acts on it even after the cursor
            // moves on.
            holder.contentLayout.setOnClickListener(new ContactRowClickListener(this, name, id,
                    cursor.getPosition()));
            // A new listener object is attached on each bind, and it holds only the adapter, not
            // any row data.
            view.setOnTouchListener(new ContactRowTouchListener(this));
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each position instead of assuming
        // every row is selectable.
        return false;
    }
}
