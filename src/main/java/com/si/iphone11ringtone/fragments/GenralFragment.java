/*
 * Shows one category of songs as a vertical list with separator lines. The rows come from
 * SongHelper.getItemByCat and are bound through ExpandableRecyclerView. setIndex must be called
 * before the view is created, because onCreateView builds the adapter from the stored category.
 * Pausing the fragment pauses the media player that Main holds statically. Resuming it clears the
 * adapter's static ringtone field and rebinds the rows.
 */
package com.si.iphone11ringtone.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.si.iphone11ringtone.R;
import com.si.iphone11ringtone.activity.Main;
import com.si.iphone11ringtone.adapter.ExpandableRecyclerView;
import com.si.iphone11ringtone.database.SongHelper;
import com.si.iphone11ringtone.utils.SeparatorDecoration;

public class GenralFragment extends Fragment {

    int category=0;
    public RecyclerView recyclerview;
    public ExpandableRecyclerView recycleAdapterRegular;

    SongHelper songHelper;
    public GenralFragment()
    {

    }

    public void setIndex(int cat)
    {
        // The stored category is one above the given index, so setIndex(0) queries category "1".
        category = cat +1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.recycler_list_view, container, false);

        recyclerview=view.findViewById(R.id.recyclerView);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerview.addItemDecoration(new SeparatorDecoration(ContextCompat.getColor(getContext(), R.color.separator), 2));
        // This creates recycleAdapterRegular, so it must run before setAdapter below, or the list
        // would get a null adapter.
        getListRecycleData();

        recyclerview.setAdapter(recycleAdapterRegular);

        return view;
    }



    @Override
    public void onPause() {
        super.onPause();
        Main.mediaPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExpandableRecyclerView.ringtone = "";
        // This relies on the adapter built in onCreateView, which the fragment lifecycle runs
        // before onResume.
        recycleAdapterRegular.notifyDataSetChanged();
        Log.d("Log",""+category);
    }

    private void getListRecycleData() {
        songHelper = new SongHelper(getContext());
        recycleAdapterRegular = new ExpandableRecyclerView((Main) getActivity(), songHelper.getItemByCat("" + category));

    }
}
