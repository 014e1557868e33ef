/*
 * Shows one page of an intro sequence. newInstance records a page number in the fragment
 * arguments, onCreate reads it back into pageIndex, and onCreateView inflates the page layout and
 * fills in the icon, description and background for that number.
 */
package io.newfaces.radar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.newfaces.R;

public class IntroPageFragment extends Fragment {

    /**
     * These three view fields are static, so all instances share them, and they point at the views
     * of whichever page was bound most recently.
     */
    private static ImageView iconImage;
    public static TextView descriptionText;

    public static ImageView backgroundImage;
    private int pageIndex;

    /**
     * The page is stored in the arguments bundle rather than a field, so the framework can restore
     * it when it recreates the fragment.
     */
    public static IntroPageFragment newInstance(int page) {

        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance: without arguments, getArguments()
        // returns null and this line throws.
        pageIndex = getArguments().getInt("page");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page, container, false);
        bindViews(rootView);
        return rootView;

    }

    public void bindViews(View view) {
        iconImage = (ImageView) view.findViewById(R.id.iv_page_icon);
        backgroundImage = (ImageView) view.findViewById(R.id.iv_start_background);
        descriptionText = (TextView) view.findViewById(R.id.tv_page_description);

        // Pages 0 to 3 each get their own icon, text and background. Any other index leaves the
        // views as the layout defines them.
        switch (pageIndex) {
            case 0:
                iconImage.setImageResource(R.drawable.ic_intro_1_chat);
                descriptionText.setText(getString(R.string.intro1_text));
                backgroundImage.setImageResource(R.drawable.img_intro_1);
                break;

            case 1:
                iconImage.setImageResource(R.drawable.ic_intro_2_eye);
                descriptionText.setText(getString(R.string.intro2_text));
                backgroundImage.setImageResource(R.drawable.img_intro_2);
                break;

            case 2:
                iconImage.setImageResource(R.drawable.ic_intro_3_star);
                descriptionText.setText(getString(R.string.intro3_text));
                backgroundImage.setImageResource(R.drawable.img_intro_3);
                break;

            case 3:
                iconImage.setImageResource(R.drawable.ic_intro_4_pokaal);
                descriptionText.setText(getString(R.string.intro4_text));
                backgroundImage.setImageResource(R.drawable.img_intro_4);
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
