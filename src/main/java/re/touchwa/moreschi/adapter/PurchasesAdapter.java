/*
 * Lists past purchases with product name, image and formatted date, and opens web links from each
 * row. getView reads the accent color from the setup data on every call, inflates
 * list_purchase_item only when no recycled view is given and tints the name, recipe text and arrow
 * at that moment, then rebinds texts, click listeners, recipe visibility and image. Taps on the
 * top of a row open the product details link and taps on the recipe row open the recipe link, both
 * through openLink. openLink shows a Custom Tab tinted with the same setup color and falls back to
 * a plain view intent when no Custom Tab handler exists. The fragment supplies the activity and
 * resources used for launching.
 */
package re.touchwa.moreschi.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.extra.PdfViewerActivity;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.model.Purchase;
import re.touchwa.moreschi.util.Utils;

public class PurchasesAdapter extends BaseAdapter {

    /**
     * Must be non-null: getCount and getItem dereference it without a check.
     */
    ArrayList<Purchase> list = new ArrayList<>();
    ImageLoader mImageLoader;
    Fragment fragment;
    Context mContext;
    Utils utils;

    public PurchasesAdapter(Context context,ArrayList<Purchase> list, ImageLoader imageLoader, Fragment fragment, Utils utils) {
        this.mContext = context;
        this.list = list;
        this.mImageLoader = imageLoader;
        this.fragment = fragment;
        this.utils = utils;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Purchase getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Purchase purchase = getItem(i);

        ViewHolder holder;

        // Black stays the accent color when the setup lookup throws JSONException; the result is
        // only applied to newly inflated rows.
        int accentColor = Color.BLACK;
        try {
            JSONObject accentColorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            accentColor = utils.calculateColorInBaseOfObject(accentColorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_purchase_item, viewGroup, false);
            holder = new ViewHolder();
            holder.topContainer = view.findViewById(R.id.topContainer);
            holder.separator = view.findViewById(R.id.separator);
            holder.productName = view.findViewById(R.id.productName);
            holder.productImage = view.findViewById(R.id.productImage);
            holder.purchaseDate = view.findViewById(R.id.purchaseDate);

            holder.recipeContainer = view.findViewById(R.id.recipeContainer);
            holder.recipeText = view.findViewById(R.id.recipeText);
            holder.recipeArrow = view.findViewById(R.id.recipeArrow);

            // Colors
            holder.productName.setTextColor(accentColor);
            holder.recipeText.setTextColor(accentColor);
            holder.recipeArrow.setColorFilter(accentColor);

            view.setTag(holder);
        }

        holder.productName.setText(purchase.getProduct());
        holder.productName.setText(purchase.getProduct());
        // The purchase time is reformatted to dd/MM/yyyy and inserted into the PURCHASES_date
        // format string.
        String formattedDate = Utils.formatDateFromStringByFormat(purchase.getWhen(), "dd/MM/yyyy");
        holder.purchaseDate.setText(String.format(mContext.getString(R.string.PURCHASES_date), formattedDate));

        // Product Details Link
        holder.topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!purchase.getProductDetails().equalsIgnoreCase("")) {
                    openLink(purchase.getProductDetails());
                }
            }
        });
        holder.separator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!purchase.getProductDetails().equalsIgnoreCase("")) {
                    openLink(purchase.getProductDetails());
                }
            }
        });
        holder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!purchase.getProductDetails().equalsIgnoreCase("")) {
                       openLink(purchase.getProductDetails());
                }
            }
        });
        holder.purchaseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!purchase.getProductDetails().equalsIgnoreCase("")) {
                    openLink(purchase.getProductDetails());
                }
            }
        });

        // Product Recipe Link
        holder.recipeContainer.setOnClickListener(new View.OnClickListener() {
            // No empty check is needed for this tap, since the container is made invisible below
            // whenever the recipe link is empty.
            @Override
            public void onClick(View v) {
              openLink(purchase.getProductRecipe());
           }
        });

        // INVISIBLE hides the recipe row but keeps its space, so rows with and without a recipe
        // keep the same height.
        if (purchase.getProductRecipe().equalsIgnoreCase("")) {
            holder.recipeContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.recipeContainer.setVisibility(View.VISIBLE);
        }

        // An empty image falls back to a bundled placeholder; otherwise the value is loaded as a
        // complete URL through displayImageCompleteUrl, not built through Router.
        if (purchase.getImage().equalsIgnoreCase("")) {
            holder.productImage.setImageResource(R.drawable.placeholder_saporedimare_black);
        } else {
            mImageLoader.displayImageCompleteUrl(purchase.getImage(), holder.productImage);
        }

        return view;
    }

    static class ViewHolder {
        RelativeLayout topContainer;
        View separator;
        TextView productName;
        ImageView productImage;
        TextView purchaseDate;
        LinearLayout recipeContainer;
        TextView recipeText;
        ImageView recipeArrow;
    }

    private void showLink(String url){
        if (!url.contains("http") && !url.contains("https")) {
            url = "http://" + url;
        }

        String[] urlStrings = url.split("/");
        String fileName = urlStrings[urlStrings.length-1];

        Bundle bundle = new Bundle();
        bundle.putString("FILE_URL",url);
        bundle.putString("FILE_NAME",fileName);
        Intent pdfIntent = new Intent(fragment.getActivity(), PdfViewerActivity.class);
        pdfIntent.putExtras(bundle);
        fragment.getActivity().startActivity(pdfIntent);
    }

    private void openLink(String url){

        if (!url.contains("http") && !url.contains("https")) {
            url = "http://" + url;
        }
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar starts with colorPrimary and takes the setup background color only when the
        // returned object's code really is "background".
        int color = fragment.getResources().getColor(R.color.colorPrimary);

        JSONObject colorObject = null;
        try {
            colorObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            if (colorObject.optString("code").equalsIgnoreCase("background")) {
                color = utils.calculateColorInBaseOfObject(colorObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        builder.setToolbarColor(color);
        builder.setShowTitle(true);
        // Slide animations are set for both entering and leaving the tab, using the fragment's
        // activity as context.
        builder.setStartAnimations(fragment.getActivity(), R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(fragment.getActivity(), R.anim.twr_slide_out_right, R.anim.twr_slide_in_left);
        try {
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(fragment.getActivity(), Uri.parse(url));
        } catch (ActivityNotFoundException ex) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragment.getActivity().startActivity(i);
            } catch (Exception e) {
            }
        }
    }
}
