/*
 * A fragment that shows a fixed set of emoji in a seven-column grid and reports a tapped one to
 * its host. onAttach finds the listener, either the activity or the parent fragment, and fails
 * fast if neither implements it. onCreateView turns each code point into a string, wraps it in an
 * Emojicon, and builds the grid in code. onItemClick reads the Emojicon back from the adapter by
 * position.
 */
package com.zaldarix.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import android.support.v4.app.Fragment;
import com.zaldarix.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: a grid of a fixed set of emoji; a tap hands the emoji to the host.
 */
public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The grid shows the code points in this order, so the order of this array is the layout
     * order.
     */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F609, 0x1F60A,
            0x1F60D, 0x1F618, 0x1F61C, 0x1F60E, 0x1F622, 0x1F62D, 0x1F620,
            0x1F44D, 0x1F44F, 0x1F64F, 0x1F44C, 0x2764, 0x1F339, 0x1F389};

    private OnEmojiconClickedListener listener;
    private BaseEmojiAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is checked first, so a parent fragment's listener is used only when the
        // activity is not one.
        if (activity instanceof OnEmojiconClickedListener) {
            listener = (OnEmojiconClickedListener) activity;
        } else if (getParentFragment() instanceof OnEmojiconClickedListener) {
            listener = (OnEmojiconClickedListener) getParentFragment();
        } else {
            // Attaching to a host that offers no listener fails at once rather than leaving taps
            // unhandled.
            throw new IllegalArgumentException(activity + " must implement interface "
                    + OnEmojiconClickedListener.class.getSimpleName());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        List<Emojicon> list = new ArrayList<Emojicon>();
        for (int codePoint : CODE_POINTS) {
            // Character.toChars yields two chars (a surrogate pair) for code points above 0xFFFF
            // and one char for 0x2764.
            list.add(new Emojicon(new String(Character.toChars(codePoint))));
        }
        adapter = new BaseEmojiAdapter(getActivity(), list);
        GridView gridView = new GridView(getActivity());
        // 21 entries in 7 columns fill exactly 3 rows.
        gridView.setNumColumns(7);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps made while no listener is set are ignored.
        if (listener != null) {
            listener.onEmojiconClicked(adapter.getItem(position));
        }
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
