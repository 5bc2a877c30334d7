package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.model.Benefit;
import re.touchwa.moreschi.util.Router;

/**
 * One benefit: its image and target text. The host passes no arguments, so the benefit is read
 * from the host's intent under "benefit", the key LaunchWebView reads too. The grid opens it for a
 * benefit without a web page.
 */
public class BenefitDetailFragment extends TWRMainFragment {

    Context mContext;
    Benefit benefit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        benefit = (Benefit) getActivity().getIntent().getSerializableExtra("benefit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_benefit_detail, container, false);

        ImageView benefitImage = view.findViewById(R.id.benefitImage);
        TextView benefitTarget = view.findViewById(R.id.benefitTarget);

        benefitTarget.setText(benefit.getTarget());
        benefitTarget.setTextColor(setupTextColor);
        if (!benefit.getImage().equalsIgnoreCase("")) {
            setImageFromCacheOrLoad(benefitImage, Router.getInstance(mContext).getImageUrl(benefit.getImage()));
        }

        return view;
    }
}
