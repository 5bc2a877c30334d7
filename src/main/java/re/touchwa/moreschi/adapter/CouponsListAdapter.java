package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.model.Coupon;
import re.touchwa.moreschi.util.ColorPalette;
import re.touchwa.moreschi.util.Utils;

/**
 * Adapter to coupons list.
 */
public class CouponsListAdapter extends BaseAdapter {

    Context mContext;
    List<Coupon> couponList = new ArrayList<>();
    ColorPalette colorPalette;
    ImageLoader mImageLoader;
    Utils mUtils;

    /**
     * Constructor.
     */
    public CouponsListAdapter(Context context,
                              List<Coupon> list,
                              ImageLoader imageLoader) {
        // The list must be non-null, because getCount has no null guard.
        this.mContext = context;
        this.couponList = list;

        // Obtém uma instância de ColorPalette.
        colorPalette = ColorPalette.getInstance(context);

        // Obtem uma instância de um objeto para carregar a imagem do cupom.
        mImageLoader = imageLoader;

        // Obtem uma instância da classe Utils para obter as cores.
        mUtils = Utils.getInstance(context);
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Coupon getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stored on each inflated row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout contentLayout;
        TextView couponDescription;
        TextView couponSubtitle;
        ImageView backgroundImage;
        View borderTop;
        View borderRight;
        View borderBottom;
        View borderLeft;
    }

    /**
     * Binds one coupon row. DiscountAmount shows method, amount and currency separated by spaces.
     * For DiscountPercentage the percent sign is passed as an argument: written into the pattern,
     * it would be read as a format specifier. An amount of 10 gives "<method> 10%". Types other
     * than the three leave the subtitle as the recycled row had it, and getType() must be
     * non-null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Coupon item = getItem(position);
        // Looked up on every bind, so all four borders and both texts follow the current
        // "background" color.
        int color = mUtils.getParsedColorByCode("background");

        // Verifica se o objeto view pode ser reutilizado.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Obtém um novo objeto view a partir do layout.
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_coupon_item, parent, false);

            // Cria uma nova instância da classe ViewHolder e atribui suas variáveis.
            viewHolder = new ViewHolder();
            viewHolder.borderTop = convertView.findViewById(R.id.borderTop);
            viewHolder.borderRight = convertView.findViewById(R.id.borderRight);
            viewHolder.borderBottom = convertView.findViewById(R.id.borderBottom);
            viewHolder.borderLeft = convertView.findViewById(R.id.borderLeft);
            viewHolder.contentLayout = convertView.findViewById(R.id.contentLayout);
            viewHolder.couponDescription = convertView.findViewById(R.id.couponDescription);
            viewHolder.couponSubtitle = convertView.findViewById(R.id.couponSubtitle);
            viewHolder.backgroundImage = convertView.findViewById(R.id.backgroundImage);

            // Associa a nova instância da classe ViewHolder ao rótulo da view.
            convertView.setTag(viewHolder);
        }

        // Atualiza a cor dos componentes.
        viewHolder.borderTop.setBackgroundColor(color);
        viewHolder.borderRight.setBackgroundColor(color);
        viewHolder.borderBottom.setBackgroundColor(color);
        viewHolder.borderLeft.setBackgroundColor(color);
        viewHolder.couponDescription.setTextColor(color);
        viewHolder.couponSubtitle.setTextColor(color);

        // Carrega a imagem do cupom, se houver.
        try {
            // Any failure in this block is caught below. That covers no attachments array, an
            // empty one (optJSONObject(0) then gives null), and a context that isn't a
            // TWRMainActivity.
            JSONArray attachments = item.getAttachments();
            JSONObject attachment = attachments.optJSONObject(0);
            String filename = attachment.optString("attachmentUrl");
            if (!TextUtils.isEmpty(filename)) {
                // The context must be a TWRMainActivity. The attachment path is appended to its
                // endpoint as-is.
                String url = ((TWRMainActivity)mContext).getEndpoint() + filename;
                mImageLoader.displayImage(url, viewHolder.backgroundImage);
            } else {
                viewHolder.backgroundImage.setImageDrawable(null);
            }
        } catch (Exception e) {
            // Cupom sem anexo: limpa a imagem da linha reciclada.
            viewHolder.backgroundImage.setImageDrawable(null);
        }

        // Conteúdo do descritivo.
        viewHolder.couponDescription.setText(item.getDescription());

        // Conteúdo do subtítulo.
        if (item.getType().equalsIgnoreCase("DiscountAmount")) {
            // Coupon by Price Amount.
            viewHolder.couponSubtitle.setText(
                    String.format("%1$s %2$s %3$s",
                            item.getDiscountMethod(),
                            String.valueOf(item.getDiscountAmount()),
                            item.getCurrency()));
        } else if (item.getType().equalsIgnoreCase("DiscountPercentage")) {
            // Coupon by Price Percentage.
            viewHolder.couponSubtitle.setText(
                    String.format("%1$s %2$s%3$s",
                            item.getDiscountMethod(),
                            String.valueOf(item.getDiscountPerc()),
                            "%"));
        } else if (item.getType().equalsIgnoreCase("PromoTrigger")) {
            // PromoTrigger has no discount figure, so the subtitle is cleared.
            viewHolder.couponSubtitle.setText("");
        }

        // Esconde o descritivo quando estiver vazio.
        if (TextUtils.isEmpty(item.getDescription())) {
            viewHolder.couponDescription.setVisibility(View.GONE);
        } else {
            // Caso contrário, mostra o descritivo.
            viewHolder.couponDescription.setVisibility(View.VISIBLE);
        }

        // Esconde o subtítulo quando estiver vazio.
        if (TextUtils.isEmpty(viewHolder.couponSubtitle.getText())) {
            viewHolder.couponSubtitle.setVisibility(View.GONE);
        } else {
            viewHolder.couponSubtitle.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
