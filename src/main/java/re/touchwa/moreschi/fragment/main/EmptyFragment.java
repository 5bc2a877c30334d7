package re.touchwa.moreschi.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import re.touchwa.moreschi.common.TWRMainFragment;

/**
 * Blank page, used for tabs and pager positions that have no content.
 */
public class EmptyFragment extends TWRMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
