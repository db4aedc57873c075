/*
 * Shows one drawable in a page layout, its resource id read from the fragment's arguments.
 */
package com.mimera.scale.cn.ui.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimera.scale.cn.R;

/**
 * One guide page: the image given in the "imgRes" argument.
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = view.findViewById(R.id.iv_image);
        // Arguments must be set before the view is made; Bundle.getInt returns 0 when the key is
        // missing, which leaves the image empty.
        imageView.setImageResource(getArguments().getInt("imgRes"));
        return view;
    }
}
