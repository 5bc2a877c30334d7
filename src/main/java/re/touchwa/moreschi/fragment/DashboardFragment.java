/*
 * Builds a dashboard screen from JSON: tiles of four sizes laid into a two-column grid, plus an
 * optional slider pager of tiles. Once the view exists, updateData sends a contents request and a
 * tile-refresh request through TWRAsyncTask, with the fragment as callback. Later, exec reads that
 * task's error flag, request type and result to decide which JSON feeds createTiles and
 * createPager. createTiles turns each entry into a Tile, builds its view with one of the
 * createTile methods and places it using row, column and skip fields shared across tiles, so those
 * fields must be reset before a grid is rebuilt from scratch. A manual refresh, offered through a
 * menu only in debug builds, clears both views and asks for the tiles again.
 */
package re.touchwa.moreschi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.BuildConfig;
import re.touchwa.moreschi.R;
import re.touchwa.moreschi.adapter.SliderTilesAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.CirclePageIndicator;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.Tile;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.request.TWRTileRequests;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

/**
 * Acts as the Closure handed to every TWRAsyncTask it creates, so all replies arrive in exec,
 * which inspects the task stored in asyncTask.
 */
public class DashboardFragment extends TWRMainFragment implements Closure {

    /**
     * Holds the last task created; exec reads its mError, requestType and finalValue, so creating
     * a newer task changes which task exec inspects.
     */
    TWRAsyncTask asyncTask;
    ViewPager viewPager;
    CirclePageIndicator circleIndicator;
    CardView viewPagerContainer;
    /**
     * Filled with the display size in onViewCreated; widthPixels sets every tile size, e.g. 1080
     * gives 540-pixel cells, and integer division turns 1081 into 540 as well.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    private ScrollView dashboardScrollView;
    private GridLayout gridLayout;
    private Context mContext;
    /**
     * Starts true, is then taken from setup in onViewCreated and is overwritten by each tile
     * refresh response; createPager shows or hides the slider by it.
     */
    private Boolean showSlider = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Utils utils;
    /**
     * Row where the next tile goes; each placement advances it past rows already filled, by two
     * after a 2x2.
     */
    private int globalRow = 0;
    /**
     * 0 when the next 1x1 or 1x2 tile goes to the left column of globalRow, 1 when it goes to the
     * right; full-width tiles always set it back to 0.
     */
    private int globalColumn = 0;
    /**
     * True when a two-row tile holds the left cell of the row after the one it starts in, so the
     * next tile aimed at that cell must move right or down a row.
     */
    private Boolean skipFirstCol = false;
    /**
     * True when a two-row tile holds the right cell of the row below its start, so the next tile
     * aimed there must move to the next row.
     */
    private Boolean skipSecondCol = false;
    /**
     * Badge image path appended to the endpoint for tiles that show an item count; it keeps its
     * last value when setup has no attachment with the matching code.
     */
    private String badgeImage = "";

    public DashboardFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu, and with it the manual refresh item, exists only in debug builds.
        if (BuildConfig.DEBUG)
            setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context and Utils are kept in fields for the tile builders and click handlers, which run
        // later.
        mContext = getActivity();
        utils = Utils.getInstance(mContext);
        ((TWRMainActivity) getActivity()).setToolbarTitle(utils.getStringFromKeyInSetup("Description"));
        // Requests are sent before the views below are looked up; exec uses those views when the
        // reply comes back.
        updateData();
        viewPager = view.findViewById(R.id.viewPager);
        circleIndicator = view.findViewById(R.id.circleIndicator);
        viewPagerContainer = view.findViewById(R.id.viewPagerContainer);
        dashboardScrollView = view.findViewById(R.id.dashboard_scrollview);
        gridLayout = view.findViewById(R.id.gridLayout);
        // Two columns are the basis of the placement in createTiles; full-width tiles span both.
        gridLayout.setColumnCount(2);
        // Fills metrics so that widthPixels can size the tiles relative to the screen width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Per la gestione della visualizzazione degli slider
        utils.initJSONSetup();
        // Boolean.parseBoolean gives true only for a case-insensitive "true"; any other value
        // hides the slider until a refresh response sets it again.
        showSlider = Boolean.parseBoolean(utils.getStringFromKeyInSetup("showSlider"));

        swipeRefreshLayout = view.findViewById(R.id.refresher);
        // Pull-to-refresh path, taking the same steps as the debug menu item.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("TWRLog", "refresh");
                        swipeRefreshLayout.setRefreshing(true);
                        refreshTile();

                    }
                }
        );
        // Swipe gestures are disabled, so the layout serves as a spinner that the refresh paths
        // and exec switch on and off.
        swipeRefreshLayout.setEnabled(false);

    }

    /**
     * Clears the slider pages and the grid, then asks for the tiles again with the user's token;
     * exec resets the placement fields before rebuilding. A session user must exist, since its
     * token is read here without a check.
     */
    private void refreshTile() {
        viewPager.removeAllViews();
        gridLayout.removeAllViews();
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add(SessionManager.getUser().getmToken());
        Request request = new Request("LoyaltyApp_RefreshTile", paramsContent);
        requests.add(request);
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    /**
     * Without a logged-in user, nothing is requested and the dashboard stays empty. Otherwise two
     * requests share one task: the main page contents and the tile refresh. exec tells the replies
     * apart by the task's requestType.
     */
    private void updateData() {

        if (SessionManager.getUser() == null)
            return;
        ArrayList<Request> requests = new ArrayList<>();
        ArrayList<String> paramsContent = new ArrayList<>();
        paramsContent.add("MainPage");
        paramsContent.add("");
        paramsContent.add("");
        Request request = new Request("LoyaltyApp_GetContents", paramsContent);
        request.setContentType("MainPage");
        requests.add(request);

        ArrayList<String> refreshParams = new ArrayList<>();
        // Token of the session user, which was checked for null above.
        refreshParams.add(SessionManager.getUser().getmToken());
        Request refreshRequest = new Request("LoyaltyApp_RefreshTile", refreshParams);
        requests.add(refreshRequest);
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);

    }

    /**
     * Placement works on the fields globalRow, globalColumn, skipFirstCol and skipSecondCol, so
     * calls must not overlap. The fields are not reset here.
     */
    private synchronized void createTiles(JSONArray tiles) throws JSONException {
        ArrayList<Tile> tileList = new ArrayList<>();


        // Only the four known type strings become tiles; entries of any other type are skipped
        // silently, and an entry with no "type" makes get throw JSONException.
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject object = tiles.getJSONObject(i);

            if (object.get("type").equals("1x1")) {
                Tile tile = new Tile();
                tile.setTile(object);
                tileList.add(tile);
            } else if (object.get("type").equals("1x2")) {
                Tile tile = new Tile();
                tile.setTile(object);
                tile.setTileText(object.optJSONObject("text"));
                tileList.add(tile);
            } else if (object.get("type").equals("2x1")) {
                Tile tile = new Tile();
                tile.setTile(object);
                tile.setTileText(object.optJSONObject("text"));
                tileList.add(tile);
            } else if (object.get("type").equals("2x2")) {
                Tile tile = new Tile();
                tile.setTile(object);
                tile.setTileText(object.optJSONObject("text"));
                tileList.add(tile);
            }
        }


        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The badge path is taken only when the entry found has the expected code, compared
        // case-insensitively.
        JSONObject attachment = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_BadgeTileImage));
        if (attachment.optString("code").equalsIgnoreCase(getString(R.string.ATTACHMENT_BadgeTileImage))) {
            badgeImage = attachment.optString("url");
        }

        JSONObject tileOverlayObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "tileOverlay");
        int tileOverlay = utils.calculateColorInBaseOfObject(tileOverlayObject);
        // A computed overlay equal to Color.BLACK is replaced by the fixed ARGB color below, so
        // opaque black never reaches the title backgrounds.
        if (tileOverlay == Color.BLACK)
            tileOverlay = Color.parseColor("#90FFFFFF");

        // Tiles are placed in list order; each branch picks col and row, updates the shared
        // fields, then adds the view with spans and pixel sizes matching its type.
        for (int i = 0; i < tileList.size(); i++) {
            Tile item = tileList.get(i);

            if (item.getType().equals("1x1")) {

                View convertView = inflater.inflate(R.layout.item_tile_1x1, gridLayout, false);
                convertView = createTile1x1(convertView, item, tileOverlay);
                int col;
                int row;
                // For a 1x1 tile, a set skip flag means the target cell lies under a tall tile
                // from the row above. Example: a 1x2 at row 0 column 0 followed by two 1x1 tiles
                // puts the first at (0,1), which advances globalRow to 1, and the second at (1,1)
                // because skipFirstCol is still set.
                if (globalColumn % 2 == 0) {
                    if (skipFirstCol) {
                        //Stessa riga che conterebbe 1 pos
                        col = 1;
                        row = globalRow;
                        globalRow++;
                        skipFirstCol = false;
                        globalColumn = 0;
                    } else {
                        col = 0;
                        row = globalRow;
                        globalColumn = 1;
                    }
                } else {
                    // The right cell is taken, so the tile drops to the left cell of the next row
                    // and leaves that row's right cell for the following tile.
                    if (skipSecondCol) {
                        globalRow++;
                        col = 0;
                        row = globalRow;
                        skipSecondCol = false;
                        globalColumn = 1;
                    } else {
                        col = 1;
                        row = globalRow;
                        globalRow++;
                        globalColumn = 0;
                    }
                }
                GridLayout.LayoutParams itemLayoutParams = new GridLayout.LayoutParams();
                itemLayoutParams.columnSpec = GridLayout.spec(col, 1);
                itemLayoutParams.rowSpec = GridLayout.spec(row, 1);
                // A 1x1 cell is a square half the screen width wide.
                itemLayoutParams.width = metrics.widthPixels / 2;
                itemLayoutParams.height = metrics.widthPixels / 2;
                itemLayoutParams.setGravity(Gravity.START | Gravity.TOP);
                gridLayout.addView(convertView, itemLayoutParams);

            } else if (item.getType().equals("1x2")) {

                View convertView = inflater.inflate(R.layout.item_tile_2hx1w, gridLayout, false);
                convertView = createTile1x2(convertView, item, tileOverlay);
                int col;
                int row;
                // A 1x2 tile spans two rows in one column and sets the skip flag for its column,
                // so the row below avoids that cell.
                if (globalColumn % 2 == 0) {
                    // The left cell is under an earlier tall tile: this tile goes right, the row
                    // advances, and skipSecondCol marks its own lower half.
                    if (skipFirstCol) {
                        row = globalRow;
                        col = 1;
                        skipFirstCol = false;
                        globalRow++;
                        skipSecondCol = true;
                        globalColumn = 0;
                    } else {
                        row = globalRow;
                        col = 0;
                        skipFirstCol = true;
                        globalColumn = 1;
                    }
                } else {
                    // The right cell is blocked, so the tile moves a row down; if skipFirstCol is
                    // still set it takes column 1 and the row advances again, otherwise it starts
                    // the new row at column 0.
                    if (skipSecondCol) {
                        globalRow++;
                        if (skipFirstCol) {
                            col = 1;
                            skipSecondCol = true;
                            skipFirstCol = false;
                            row = globalRow;
                            globalRow++;
                            globalColumn = 0;
                        } else {

                            col = 0;
                            skipSecondCol = false;
                            skipFirstCol = true;
                            globalColumn = 1;
                            row = globalRow;
                        }
                    } else {
                        // The tile takes the right column; if a tall tile already holds the left
                        // column of the same rows, the next row is full too, so globalRow skips it
                        // and both flags clear. Example: two 1x2 tiles in a row land at (0,0) and
                        // (0,1), leaving globalRow at 2.
                        col = 1;
                        row = globalRow;
                        globalRow++;
                        skipSecondCol = true;
                        globalColumn = 0;
                        if (skipFirstCol) {
                            globalRow++;
                            skipFirstCol = false;
                            skipSecondCol = false;
                        }
                    }
                }
                GridLayout.LayoutParams itemLayoutParams = new GridLayout.LayoutParams();
                itemLayoutParams.columnSpec = GridLayout.spec(col, 1);
                itemLayoutParams.rowSpec = GridLayout.spec(row, 2);
                itemLayoutParams.width = metrics.widthPixels / 2;
                // Height equals the full screen width, twice a 1x1 cell, so the tile covers two
                // rows.
                itemLayoutParams.height = metrics.widthPixels;
                gridLayout.addView(convertView, itemLayoutParams);

            } else if (item.getType().equals("2x1")) {

                View convertView = inflater.inflate(R.layout.item_tile_1x2, gridLayout, false);
                convertView = createTile2x1(convertView, item, tileOverlay);
                int col;
                int row;
                // A 2x1 tile spans both columns, so any cell still held by a tall tile pushes it
                // one extra row down and clears both flags.
                if (globalColumn % 2 == 0) {
                    if (skipFirstCol || skipSecondCol) {
                        globalRow = globalRow + 1;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    col = 0;
                    row = globalRow;
                    globalRow++;
                } else {
                    // A half-filled row keeps its right cell empty and the wide tile starts on the
                    // next row; e.g. a 1x1 at (0,0) followed by a 2x1 puts the wide tile on row 1.
                    globalRow++;
                    if (skipFirstCol || skipSecondCol) {
                        globalRow = globalRow + 1;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    col = 0;
                    row = globalRow;
                    globalRow++;
                }
                globalColumn = 0;

                GridLayout.LayoutParams itemLayoutParams = new GridLayout.LayoutParams();
                itemLayoutParams.columnSpec = GridLayout.spec(col, 2);
                itemLayoutParams.rowSpec = GridLayout.spec(row, 1);
                itemLayoutParams.width = metrics.widthPixels;
                itemLayoutParams.height = metrics.widthPixels / 2;
                gridLayout.addView(convertView, itemLayoutParams);

            } else if (item.getType().equals("2x2")) {

                View convertView = inflater.inflate(R.layout.item_tile_2x2, gridLayout, false);
                convertView = createTile2x2(convertView, item);
                int col;
                int row;
                // A 2x2 tile follows the 2x1 rules but takes two rows, so globalRow jumps by two
                // after it.
                if (globalColumn % 2 == 0) {
                    if (skipFirstCol || skipSecondCol) {
                        globalRow = globalRow + 1;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    col = 0;
                    row = globalRow;
                    globalRow = globalRow + 2;
                } else {
                    globalRow++;
                    if (skipFirstCol || skipSecondCol) {
                        globalRow = globalRow + 1;
                        skipFirstCol = false;
                        skipSecondCol = false;
                    }
                    col = 0;
                    row = globalRow;
                    globalRow = globalRow + 2;
                }
                globalColumn = 0;

                GridLayout.LayoutParams itemLayoutParams = new GridLayout.LayoutParams();
                itemLayoutParams.columnSpec = GridLayout.spec(col, 2);
                itemLayoutParams.rowSpec = GridLayout.spec(row, 2);
                itemLayoutParams.width = metrics.widthPixels;
                itemLayoutParams.height = metrics.widthPixels;
                gridLayout.addView(convertView, itemLayoutParams);

            }
        }

        Log.d("TWRLog", "finish");

    }

    /**
     * Shows the slider with one page per entry when showSlider is set, or hides its container
     * otherwise; the refresh spinner stops in both cases. Every entry becomes a Tile without any
     * check of its type.
     */
    private void createPager(JSONArray sliderTiles) throws JSONException {
        if (showSlider) {
            viewPagerContainer.setVisibility(View.VISIBLE);
            ArrayList<Tile> sliderTilesList = new ArrayList<>();
            for (int i = 0; i < sliderTiles.length(); i++) {
                JSONObject object = sliderTiles.getJSONObject(i);
                Tile tile = new Tile();
                tile.setTile(object);
                sliderTilesList.add(tile);
            }

            SliderTilesAdapter slideAdapter = new SliderTilesAdapter(getChildFragmentManager(), mContext, sliderTilesList);
            viewPager.setAdapter(slideAdapter);

            circleIndicator.setViewPager(viewPager);
            // Set the number of pages that should be retained to either side of the current page in the view hierarchy in an idle state.
            viewPager.setOffscreenPageLimit(slideAdapter.getCount());
        } else {
            viewPagerContainer.setVisibility(View.GONE);
        }

        // Setta la refreshing del refresher a falso
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills a 1x1 tile view with a background image, a title on the overlay color, an optional
     * count badge, a click action and a corner radius from setup. A text position containing "t"
     * uses the first title view with the badge at the bottom; any other value uses the second
     * title view with the badge at the top.
     */
    private View createTile1x1(View convertView, final Tile item, int tileOverlay) {
        ImageView background = convertView.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + item.getImage(), background);
        TextView titleText;
        ImageView imageView;
        TextView numItem;

        if (item.getTextPos().contains("t")) {
            titleText = convertView.findViewById(R.id.title1);
            imageView = convertView.findViewById(R.id.imageBottom);
            numItem = convertView.findViewById(R.id.numItemTextBottom);
        } else {
            titleText = convertView.findViewById(R.id.title2);
            imageView = convertView.findViewById(R.id.imageTop);
            numItem = convertView.findViewById(R.id.numItemTextTop);
        }

        titleText.setVisibility(View.VISIBLE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());
        titleText.setTextColor(item.getColor());
        titleText.setBackgroundColor(tileOverlay);

        // Badge image and count appear only when the tile asks for them; otherwise the badge views
        // keep their layout defaults.
        if (item.getShowNumberOfItems()) {
            imageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageView);
            numItem.setText(item.getNumberOfItems());
        }
        Utils.generateTextWithCalligraphy(titleText, item.getTitle(), item.getFontList());

        CardView cardView = convertView.findViewById(R.id.cardView);
        // Tiles flagged as pager tiles get no click listener; on any other tile, a tap starts a
        // TWRTileRequests for that tile.
        if (!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TWRTileRequests(mContext, DashboardFragment.this, item, utils);
                }
            });
        }

        //CHECK ROUNDED EDGES
        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            // Only the exact string "0" gives square corners; any other setup value gives a radius
            // of 15.
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return convertView;
    }

    /**
     * Follows the same steps as createTile1x1 for a tall tile, adding a subtitle from the tile's
     * text object; title and subtitle sit in one container that carries the overlay color.
     */
    private View createTile1x2(View convertView, final Tile item, int tileOverlay) {
        ImageView background = convertView.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + item.getImage(), background);

        RelativeLayout container;
        TextView titleText;
        TextView subtitleText;
        ImageView imageView;
        TextView numItem;


        if (item.getTextPos().contains("t")) {
            container = convertView.findViewById(R.id.container1);
            titleText = convertView.findViewById(R.id.titleTop1);
            subtitleText = convertView.findViewById(R.id.subtitleTop1);
            imageView = convertView.findViewById(R.id.imageBottom);
            numItem = convertView.findViewById(R.id.numItemTextBottom);
        } else {
            container = convertView.findViewById(R.id.container2);
            titleText = convertView.findViewById(R.id.titleTop2);
            subtitleText = convertView.findViewById(R.id.subtitleTop2);
            imageView = convertView.findViewById(R.id.imageTop);
            numItem = convertView.findViewById(R.id.numItemTextTop);
        }

        container.setVisibility(View.VISIBLE);
        container.setBackgroundColor(tileOverlay);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());
        titleText.setTextColor(item.getColor());
        Utils.generateTextWithCalligraphy(titleText, item.getTitle(), item.getFontList());
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextFontSize());
        subtitleText.setTextColor(item.getTextColor());
        Utils.generateTextWithCalligraphy(subtitleText, item.getTextValue(), item.getTextFontList());

        if (item.getShowNumberOfItems()) {
            imageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageView);
            numItem.setText(item.getNumberOfItems());
        }

        CardView cardView = convertView.findViewById(R.id.cardView);
        if (!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TWRTileRequests(mContext, DashboardFragment.this, item, utils);
                }
            });
        }

        //CHECK ROUNDED EDGES
        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return convertView;
    }

    /**
     * Builds a wide tile; a text position containing "l" selects the first container with the
     * badge at the bottom, anything else the second container with the badge at the top.
     */
    private View createTile2x1(View convertView, final Tile item, int tileOverlay) {
        ImageView background = convertView.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + item.getImage(), background);


        RelativeLayout container;
        TextView titleText;
        TextView subtitleText;
        ImageView imageView;
        TextView numItem;


        if (item.getTextPos().contains("l")) {
            container = convertView.findViewById(R.id.container1);
            titleText = convertView.findViewById(R.id.titleTop1);
            subtitleText = convertView.findViewById(R.id.subtitleTop1);
            imageView = convertView.findViewById(R.id.imageBottom);
            numItem = convertView.findViewById(R.id.numItemTextBottom);
        } else {
            container = convertView.findViewById(R.id.container2);
            titleText = convertView.findViewById(R.id.titleTop2);
            subtitleText = convertView.findViewById(R.id.subtitleTop2);
            imageView = convertView.findViewById(R.id.imageTop);
            numItem = convertView.findViewById(R.id.numItemTextTop);
        }

        //CHECK TILE WITHOUT TEXT
        if (TextUtils.isEmpty(item.getTextValue())) {
            // With no subtitle text, the third container shows only the title and the bottom badge
            // views are used, whatever the text position.
            container = convertView.findViewById(R.id.container3);
            titleText = convertView.findViewById(R.id.titleTop3);
            // Null makes the subtitle block below skip its work.
            subtitleText = null;
            imageView = convertView.findViewById(R.id.imageBottom);
            numItem = convertView.findViewById(R.id.numItemTextBottom);
            RelativeLayout parent = (RelativeLayout) imageView.getParent();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
            // A value of 0 clears the top-alignment rule on the badge's parent, and 1 sets bottom
            // alignment, so the badge sits at the bottom edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            parent.setLayoutParams(params);
        }

        container.setVisibility(View.VISIBLE);
        container.setBackgroundColor(tileOverlay);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getFontSize());
        titleText.setTextColor(item.getColor());
        Utils.generateTextWithCalligraphy(titleText, item.getTitle(), item.getFontList());
        if (subtitleText != null) {
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextFontSize());
            subtitleText.setTextColor(item.getTextColor());
            Utils.generateTextWithCalligraphy(subtitleText, item.getTextValue(), item.getTextFontList());
        }

        if (item.getShowNumberOfItems()) {
            imageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageView);
            numItem.setText(item.getNumberOfItems());
        }
        CardView cardView = convertView.findViewById(R.id.cardView);
        if (!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TWRTileRequests(mContext, DashboardFragment.this, item, utils);
                }
            });
        }

        //CHECK ROUNDED EDGES
        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return convertView;
    }

    /**
     * A large tile shows only its background image and an optional badge, with no title or
     * overlay; the count view is null-checked before use.
     */
    private View createTile2x2(View convertView, final Tile item) {
        ImageView background = convertView.findViewById(R.id.background);
        mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + item.getImage(), background);

        ImageView imageView = convertView.findViewById(R.id.imageTop);
        TextView numItem = convertView.findViewById(R.id.numItemTextTop);

        if (item.getShowNumberOfItems()) {
            imageView.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + badgeImage, imageView);
            if (numItem != null)
                numItem.setText(item.getNumberOfItems());
        }

        CardView cardView = convertView.findViewById(R.id.cardView);
        if (!item.getPager()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TWRTileRequests(mContext, DashboardFragment.this, item, utils);
                }
            });
        }

        //CHECK ROUNDED EDGES
        if (utils.getStringFromKeyInSetup("RoundedEdges").equals("0")) {
            cardView.setCornerRadius(0);
        } else {
            cardView.setCornerRadius(15);
        }

        return convertView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // hasOptionsMenu is true only when onCreate enabled it in a debug build.
        super.onCreateOptionsMenu(menu, inflater);

        // Check if the Fragment has an options menu.
        if (hasOptionsMenu()) {
            inflater.inflate(R.menu.refresh_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh starts the spinner and reloads the tiles; the call still passes to the
        // superclass for every item.
        int itemId = item.getItemId();
        if (itemId == R.id.refreshDashboard) {
            Log.d("TWRLog", "refresh");
            swipeRefreshLayout.setRefreshing(true);
            refreshTile();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback for every task this fragment starts. On error it shows the message and stops the
     * spinner. Otherwise a tile-refresh reply rebuilds the grid and slider from the response,
     * while any other reply builds them from setup data, but only when setup's homePageType is
     * "tile".
     */
    @Override
    public void exec(Object object) {
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
            swipeRefreshLayout.setRefreshing(false);
        } else {
            if (asyncTask.requestType.equalsIgnoreCase("LoyaltyApp_RefreshTile")) {
                JSONObject response = (JSONObject) asyncTask.finalValue;
                try {
                    // Counters and skip flags restart because refreshTile cleared the grid.
                    globalRow = 0;
                    globalColumn = 0;
                    skipFirstCol = false;
                    skipSecondCol = false;
                    // The response decides whether the slider shows, defaulting to shown when it
                    // has no "showSlider" value.
                    showSlider = Boolean.parseBoolean(response.optString("showSlider", "true"));
                    createTiles(response.optJSONArray("tiles"));
                    // getJSONArray throws when "sliderTiles" is missing. The tiles are already
                    // placed by then; the error is shown, the emptied pager hidden and the spinner stopped below.
                    createPager(response.getJSONArray("sliderTiles"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
                    viewPagerContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // This setup-driven build uses the placement fields as they stand, without the
                // reset done for refresh replies.
                if (utils.getStringFromKeyInSetup("homePageType").equals("tile")) {
                    try {
                        createTiles(utils.getJSONArrayFromKeyInSetup("tiles"));
                        createPager(utils.getJSONArrayFromKeyInSetup("sliderTiles"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
                    }
                }

            }
            // The scroll is posted to the view's queue, so it runs after the current work has
            // added the new children, bringing the view back to the top.
            dashboardScrollView.post(new Runnable() {
                @Override
                public void run() {
                    dashboardScrollView.scrollTo(0, 0);
                }
            });
            viewPager.requestFocus();
        }
    }
}
