/*
 * Shows a panel with two text views, one for the camera and one for picking an image, and forwards
 * a tap to a callback found when the fragment attaches. onAttach takes the host activity as the
 * callback if it implements onChoiceListener, otherwise the parent fragment, and throws if neither
 * does. onCreateView initializes ResourceIDFinder with the activity before it looks up the layout
 * and view ids by name. onClick reports 1 for the camera view and 2 for the image view.
 */
package com.cyvelix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import com.zaldarix.emoji.EmojiconGridFragment;
import com.cyvelix.utils.ResourceIDFinder;

/**
 * 拍照&&图片选择 fragment
 */

public class ChatByOtherFragment extends Fragment implements View.OnClickListener {

    private TextView tvChatByCamera;
    private TextView tvChatByImg;
    private View view;

    /**
     * Set only in onAttach; onClick still checks it for null before calling it.
     */
    private onChoiceListener listener;

    @SuppressLint("ValidFragment")
    public ChatByOtherFragment() {
    }

    /**
     * Plain factory that takes no arguments and sets nothing on the new fragment.
     */
    public static ChatByOtherFragment getInstance() {
        return new ChatByOtherFragment();
    }

    /**
     * The activity is checked before the parent fragment, so if both implement onChoiceListener
     * the activity receives the choices.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (activity instanceof onChoiceListener) {
            listener = (onChoiceListener) activity;
        } else if (getParentFragment() instanceof onChoiceListener) {
            listener = (onChoiceListener) getParentFragment();
        } else {
            // The activity doesn't implement the interface, throw exception
            throw new IllegalArgumentException(activity + " must implement interface "
                    + EmojiconGridFragment.OnEmojiconClickedListener.class.getSimpleName());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ResourceIDFinder.init(getActivity());
        // With a null root, layout parameters on the layout's root element are not applied when it
        // is inflated.
        view = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_layout_chat_by_other"), null, false);
        tvChatByCamera = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview_choice_from_camera"));
        tvChatByCamera.setOnClickListener(this);
        tvChatByImg = (TextView) view.findViewById(ResourceIDFinder.getResIdID("kf5_textview_choice_from_image"));
        tvChatByImg.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Compares by identity against the two stored views, so a click from any other view does
        // nothing.
        if (view == tvChatByCamera) {
            if (listener != null) {
                // 1 is the code for the camera choice.
                listener.onChoice(1);
            }
        } else if (view == tvChatByImg) {
            if (listener != null) {
                // 2 is the code for the image choice.
                listener.onChoice(2);
            }
        }
    }

    /**
     * The fragment only ever passes 1 (camera) or 2 (image) to onChoice.
     */
    public interface onChoiceListener {
        void onChoice(int choice);
    }
}
