/*
 * Shows a single 1x1 tile on a slider page and starts the tile's action when it is tapped. The
 * Tile comes from the "tile" argument and is also saved to and restored from instance state, so a
 * recreated fragment keeps its tile. onViewCreated resolves the overlay colour from the setup and
 * then calls createTile1x1, which draws the image, the title and the click handler.
 */
package re.touchwa.moreschi.fragment.sliderfragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.model.Tile;
import re.touchwa.moreschi.request.TWRTileRequests;
import re.touchwa.moreschi.util.Utils;

public class SliderTileFragment extends TWRMainFragment {


    private Context mContext;
    /**
     * Background colour drawn behind the title; it stays 0 (transparent) if the setup lookup
     * throws before a value is assigned.
     */
    private int tileOverlay;
    private ImageLoader mImageLoader;
    private Tile tile;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tile", tile);
    }

    @Override
    public void setArguments(Bundle b) {
        super.setArguments(b);
        tile = (Tile) b.getSerializable("tile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_tile_1x1, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = this.getActivity();
        mImageLoader = new ImageLoader(mContext);

        // Restore Instance State here
        if (savedInstanceState != null && savedInstanceState.get("tile") != null) {
            // A tile found in saved state overrides the one taken from the arguments.
            tile = (Tile) savedInstanceState.getSerializable("tile");
        }

        try {
            JSONObject tileOverlayObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "tileOverlay");
            tileOverlay = utils.calculateColorInBaseOfObject(tileOverlayObject);

            // A computed colour of pure black is swapped for a translucent white overlay.
            if (tileOverlay == Color.BLACK) {
                tileOverlay = Color.parseColor("#90FFFFFF");
            }

        } catch (Exception ex) {

        }


        createTile1x1(view, tile);

    }


    private void createTile1x1(View convertView, final Tile item) {

        // Fallback host used only when reading the endpoint fails, for example if the activity is
        // not a TWRMainActivity; the image URL is this base followed by the tile's image path.
        String baseUrl = "http://tiles.example";

        try {
            baseUrl = ((TWRMainActivity)getActivity()).getEndpoint();
        }
        catch(Exception ex) {

        }

        ImageView background = convertView.findViewById(R.id.background);
        mImageLoader.displayImage(baseUrl + item.getImage(), background);


        TextView titleText = convertView.findViewById(R.id.title1);
        titleText.setVisibility(View.VISIBLE);
        // The tile's font size is applied in sp, so it scales with the user's text size setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());
        titleText.setTextColor(item.getColor());
        titleText.setBackgroundColor(tileOverlay);

        RelativeLayout tileLayout = convertView.findViewById(R.id.tile);
        tileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new TWRTileRequests for this tile, with this fragment and the
                // shared utils.
                new TWRTileRequests(mContext, SliderTileFragment.this, item, utils);
            }
        });

        // The title text itself is set last, through Utils, using the tile's font list.
        Utils.generateTextWithCalligraphy(titleText, item.getTitle(), item.getFontList());
    }
}
