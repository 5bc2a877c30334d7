package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.PromotionDetailActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.util.Router;

/**
 * One page of the promotions pager: the promotion's image and title. Tapping the page opens the
 * promotion's detail screen. The promotion comes in the arguments under "PROMOTION".
 */
public class PromotionPagerItemFragment extends TWRMainFragment {

    Context mContext;
    News promotion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Read from the arguments, which the pager also restores when it rebuilds the page.
        promotion = (News) getArguments().getSerializable("PROMOTION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion_pager_item, container, false);

        ImageView promotionImage = view.findViewById(R.id.promotionImage);
        TextView promotionTitle = view.findViewById(R.id.promotionTitle);

        promotionTitle.setText(promotion.getTitle());
        promotionTitle.setTextColor(setupTextColor);

        // An empty URL means no image, and the image view keeps its layout default.
        if (!promotion.getListImageUrl().equalsIgnoreCase("")) {
            setImageFromCacheOrLoad(promotionImage, Router.getInstance(mContext).getImageUrl(promotion.getListImageUrl()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PromotionDetailFragment reads the same "PROMOTION" key from its arguments.
                Bundle args = new Bundle();
                args.putSerializable("PROMOTION", promotion);
                Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        });

        return view;
    }
}
