/*
 * Adapter for a flat list that mixes header rows (type 0) and child rows (type 1). A header's
 * child can be moved out of the list into the header's invisibleChildren and put back later.
 * Header rows preview a raw tone through the shared Main.mediaPlayer. The static ringtone field
 * records which file was started, so after notifyDataSetChanged only the matching row is drawn as
 * playing. Child rows set the tone as alarm, notification, ringtone or contact tone, or share it,
 * all through SetTone. The ones that write system settings first check write-settings permission
 * and may send the user to the settings screen, leaving the choice in Const.
 */
package com.si.iphone11ringtone.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.si.iphone11ringtone.R;
import com.si.iphone11ringtone.activity.Main;
import com.si.iphone11ringtone.activity.SetRingtoneActivity;
import com.si.iphone11ringtone.utils.Const;
import com.si.iphone11ringtone.utils.SetTone;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpandableRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so each new adapter replaces it; the click handlers and requestAudioFocus read it.
     */
    public static Context _context;
    /**
     * Goes up by one each time a header's hidden child is put back into the list through its more
     * button.
     */
    public static int adCount = 0;
    /**
     * File name of the tone last started from a play button, or null after it is stopped from its
     * own button. Binding compares it with each header's fileName.
     */
    public static String ringtone;
    /**
     * One flag per list position, and the array size is fixed when the adapter is built. True
     * marks the header whose children were last reinserted, at that header's position at the time.
     */
    boolean[] expanded;
    boolean[] selected;
    public List<Item> data;
    /**
     * Header holder and item whose more button was tapped most recently.
     */
    ListHeaderViewHolder listHeaderViewHolder_ad;
    public Item item_ad;
    public static Main activity;

    /**
     * Both flag arrays take the size of the list passed in, so later changes to the size of data
     * do not resize them.
     */
    public ExpandableRecyclerView(Main mainActivity, List<Item> list) {
        _context = mainActivity;
        data = list;
        expanded = new boolean[list.size()];
        selected = new boolean[list.size()];
        activity = mainActivity;
    }

    /**
     * View type 0 inflates the header layout and 1 the child layout; any other type yields null.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != 0) {
            return viewType != 1 ? null : new ChildViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycler_child, viewGroup, false));
        }
        return new ListHeaderViewHolder(((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycle_header, viewGroup, false));

    }

    /**
     * Binds each row according to item.type. Header holders are reset to the idle look before the
     * playing check, because a recycled holder may still show another row's pause state.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int adapterPosition) {
        final Item item = data.get(adapterPosition);
        switch (item.type) {
            case 0:


                final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) viewHolder;
                listHeaderViewHolder.rItem = item;
                listHeaderViewHolder.header_title.setText(item.dText);
                listHeaderViewHolder.equalizer.stopBars();
                listHeaderViewHolder.equalizer.setVisibility(View.GONE);
                listHeaderViewHolder.btn_play.setImageResource(R.drawable.ic_play);
                listHeaderViewHolder.imgMore.setVisibility(View.VISIBLE);
                // The row is drawn as playing only while the player is playing and the tracked
                // file name equals this row's file. isPlaying is checked first, so ringtone is
                // compared only during playback.
                if (Main.mediaPlayer.isPlaying() && ringtone.equals(item.fileName)) {
                    listHeaderViewHolder.equalizer.animateBars();
                    listHeaderViewHolder.equalizer.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.btn_play.setImageResource(R.drawable.ic_pause);
                    listHeaderViewHolder.imgMore.setVisibility(View.GONE);
                }

                // Tapping the row body opens SetRingtoneActivity and passes the row's file name
                // and title as extras.
                listHeaderViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(_context, SetRingtoneActivity.class);
                        intent.putExtra("filename", item.fileName);
                        intent.putExtra("headername", item.dText);
                        _context.startActivity(intent);
                    }
                });

                listHeaderViewHolder.btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Tapping the row that is playing stops it and clears ringtone, so no row
                        // matches on the next bind. notifyDataSetChanged then redraws every header
                        // as idle.
                        if (Main.mediaPlayer.isPlaying() && ringtone.equals(item.fileName)) {
                            ringtone = null;
                            Main.mediaPlayer.stop();
                            listHeaderViewHolder.equalizer.stopBars();
                            listHeaderViewHolder.equalizer.setVisibility(View.GONE);
                            listHeaderViewHolder.btn_play.setVisibility(View.VISIBLE);
                            listHeaderViewHolder.imgMore.setVisibility(View.VISIBLE);
                            ((ImageView) v).setImageResource(R.drawable.ic_play);
                            notifyDataSetChanged();
                        } else {

                            // Any other tap switches playback: the tracked name changes first, and
                            // the old player is stopped, reset and released before a new one is
                            // created. At most one player stays alive this way.
                            ringtone = item.fileName;

                            audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

                            if (Main.mediaPlayer != null) {
                                Main.mediaPlayer.stop();
                                Main.mediaPlayer.reset();
                                Main.mediaPlayer.release();
                            }

                            // The raw resource is named after the file name without its extension
                            Main.mediaPlayer = MediaPlayer.create(_context, _context.getResources().getIdentifier(ringtone.substring(0, ringtone.lastIndexOf('.')), "raw", _context.getPackageName()));

                            // Focus is requested just before start, and start runs whatever the
                            // request returns.
                            requestAudioFocus();
                            Main.mediaPlayer.start();
                            // Rebinding all rows moves the pause icon and equalizer from the
                            // previous row to this one.
                            notifyDataSetChanged();
                            // The listener is attached after start. When the tone finishes it
                            // rebinds every row, and since isPlaying is then false, all headers
                            // return to the play icon.
                            Main.mediaPlayer.setOnCompletionListener(new OnCompletionListener());

                        }

                    }

                    class OnCompletionListener implements MediaPlayer.OnCompletionListener{

                        public void onCompletion(MediaPlayer mp) {
                            notifyDataSetChanged();
                        }
                    }
                });

                // Collapses this header, or collapses every expanded header and expands this one
                listHeaderViewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps the tapped holder and item in the adapter's fields.
                        listHeaderViewHolder_ad = listHeaderViewHolder;
                        item_ad = item;
                        int removedCount;
                        // A null invisibleChildren counts as shown, and that includes a new Item,
                        // whose constructor leaves it null. So the first tap hides the header's
                        // child, and a non-null list means the child is hidden.
                        if (item.invisibleChildren == null) {
                            item.invisibleChildren = new ArrayList<>();
                            // The position is looked up again because adapterPosition was captured
                            // at bind time and can be stale. Item does not override equals, so
                            // indexOf matches this exact object.
                            int position = data.indexOf(listHeaderViewHolder.rItem);
                            // Only the single row right after the header counts as its child, and
                            // only if that row has type 1. For example, a header at 4 with a child
                            // at 5 moves data[5] into invisibleChildren and notifies removal of
                            // range (5, 1). With no child, the list stays empty and 0 rows are
                            // reported.
                            if (data.size() <= position + 1 || data.get(position + 1).type != 1) {
                                notifyItemRangeRemoved(position + 1, 0);
                                expanded[position] = false;
                                removedCount = 0;
                            } else {
                                item.invisibleChildren.add(data.remove(position + 1));
                                removedCount = 1;
                            }
                            notifyItemRangeRemoved(position + 1, removedCount);
                            expanded[position] = false;
                        } else {
                            // Before this header is opened, every position flagged in expanded has
                            // the child row after it hidden. The header at that position gets a
                            // fresh list, which marks it as hidden.
                            for (int i = 0; i < expanded.length; i++) {
                                Item expandedItem = data.get(i);
                                if (expanded[i]) {
                                    expandedItem.invisibleChildren = new ArrayList<>();
                                    if (data.size() <= i + 1 || data.get(i + 1).type != 1) {
                                        notifyItemRangeRemoved(i + 1, 0);
                                        expanded[i] = false;
                                        removedCount = 0;
                                    } else {
                                        expandedItem.invisibleChildren.add(data.remove(i + 1));
                                        removedCount = 1;
                                    }
                                    notifyItemRangeRemoved(i + 1, removedCount);
                                    expanded[i] = false;
                                }
                            }
                            // The position is found again because the loop above may have removed
                            // rows before this header.
                            int position = data.indexOf(listHeaderViewHolder.rItem);
                            // Hidden children go back in their stored order right after the
                            // header. For example, a header at 2 with one child inserts at 3,
                            // insertAt ends at 4, and the range reported is (3, 1).
                            int insertAt = position + 1;
                            Iterator<Item> it = item.invisibleChildren.iterator();
                            while (it.hasNext()) {
                                data.add(insertAt, it.next());
                                insertAt++;
                            }
                            notifyItemRangeInserted(position + 1, insertAt - position - 1);
                            // Setting the list back to null marks the header as shown again, so
                            // the next tap takes the hide branch.
                            item.invisibleChildren = null;
                            expanded[position] = true;
                            adCount++;
                        }
                    }
                });

                break;

            case 1:
                // Child rows bind the same item's file name and title into five action handlers.
                final ChildViewHolder childViewHolder = (ChildViewHolder) viewHolder;
                childViewHolder.cItem = item;
                childViewHolder.child.setText(item.dText);


                childViewHolder.relViewAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Alarm, notification and ringtone pass RingtoneManager's types; contact
                        // passes 100 and share 101 directly to SetTone.
                        setdefault(item.fileName, item.dText, RingtoneManager.TYPE_ALARM, _context, adapterPosition - 1);
                    }
                });
                childViewHolder.relViewNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setdefault(item.fileName, item.dText, RingtoneManager.TYPE_NOTIFICATION, _context, adapterPosition - 1);

                    }
                });


                childViewHolder.relViewRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setdefault(item.fileName, item.dText, RingtoneManager.TYPE_RINGTONE, _context, adapterPosition - 1);
                    }
                });

                childViewHolder.relViewContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is stored in Const, with onlineUrl cleared, whether or not
                        // contact permission is already granted.
                        Const.selFile = item.fileName;
                        Const.selTone = item.dText;
                        Const.onlineUrl = null;
                        if (activity.checkContactPermission()) {
                            // Type code 100 with a null third argument, run once with an empty
                            // string.
                            new SetTone(item.fileName, item.dText, null, 100, _context).execute("");
                        }else {
                            activity.requestContactPermission();
                        }
                    }
                });

                childViewHolder.relViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SetTone(item.fileName, item.dText, null, 101, _context).execute("");
                    }
                });


                break;
        }
    }


    /**
     * The item's own type field is the view type, so it must be 0 or 1 to get a holder from
     * onCreateViewHolder.
     */
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    public int getItemCount() {
        return data.size();
    }


    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView child;
        public Item cItem;
        public RelativeLayout relViewRingtone, relViewAlarm, relViewNotification, relViewContact, relViewShare;
        public CardView card_child;

        public ChildViewHolder(View view) {
            super(view);
            child = view.findViewById(R.id.txt);
            relViewNotification = view.findViewById(R.id.relativeViewNotification);
            relViewAlarm = view.findViewById(R.id.relativeViewAlaram);
            relViewRingtone = view.findViewById(R.id.relativeViewRingtone);
            relViewContact = view.findViewById(R.id.relativeViewContact);
            relViewShare = view.findViewById(R.id.relativeViewShare);
        }
    }

    private class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public int ad_no;
        public Item rItem;
        public TextView header_title;
        public RelativeLayout relativeLayout;
        public ImageView btn_play;
        public ImageView imgMore;
        EqualizerView equalizer;

        public ListHeaderViewHolder(View view) {
            super(view);
            header_title = view.findViewById(R.id.header_title);
            relativeLayout = view.findViewById(R.id.relativeFull);
            btn_play = view.findViewById(R.id.btn_play);
            equalizer = view.findViewById(R.id.equalizer_view);
            imgMore = view.findViewById(R.id.moreImg);
        }
    }

    /**
     * On API 23 and above, if the app cannot write system settings, a dialog is shown. OK stores
     * the file, title, type and a null onlineUrl in Const, then opens this package's
     * manage-write-settings screen with request code 3 on activity. When the permission is already
     * held, or below API 23, SetTone runs at once with the given type.
     */
    public void setdefault(final String filename, final String title, final int type, final Context mContext, final int pos) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(mContext)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.sys_permission));
                builder.setMessage(mContext.getString(R.string.permission_msg));
                builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Const.selFile = filename;
                        Const.selTone = title;
                        Const.selType = type;
                        Const.onlineUrl = null;
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                        activity.startActivityForResult(intent, 3);
                    }
                });
                // Cancel's listener does nothing, so the button only dismisses the dialog as
                // AlertDialog buttons do.
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new NegativeClickListener());

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                new SetTone(filename, title, null, type, mContext).execute("");

            }
        } else {
            new SetTone(filename, title, null, type, mContext).execute("");

        }

    }

    AudioManager audioManager;
    AudioFocusRequest mFocusRequest;
    AudioAttributes mPlaybackAttributes;
    /**
     * On API 26 and above, this builds a media/music focus request that accepts delayed gain. Its
     * listener runs on a Handler for the calling thread's looper. Older versions use the
     * stream-based call for STREAM_MUSIC. It returns true only for AUDIOFOCUS_REQUEST_GRANTED, so
     * a delayed grant gives false.
     */
    public boolean requestAudioFocus() {


        audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each call rebuilds and overwrites the attributes and request fields.
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(mPlaybackAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(new FocusListener(), new Handler())
                            .build();
            result = audioManager.requestAudioFocus(mFocusRequest);
        } else {
            result = audioManager.requestAudioFocus(new LegacyFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    class FocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

            }
        }
    }

    class LegacyFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

            }
        }
    }

    class NegativeClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }


}
