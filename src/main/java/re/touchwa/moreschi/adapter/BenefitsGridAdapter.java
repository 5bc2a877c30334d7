package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.model.Benefit;
import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.util.Router;
import re.touchwa.moreschi.util.Utils;

/**
 * Adapter para a grade de benefícios disponíveis pelo programa.
 */
public class BenefitsGridAdapter extends BaseAdapter {

    Context mContext;
    List<Benefit> benefitList = new ArrayList<>();

    Program program;
    protected ImageLoader mImageLoader;

    /**
     * Both colors are looked up once, on the first getView, and reused for every later item of
     * this adapter.
     */
    Integer benefitsOverlay = null;
    Integer benefitText = null;

    /**
     * The list may be null, and getCount then reports 0. The program must be non-null for Coupon
     * and Discount items, because their target text compares against its points balance.
     */
    public BenefitsGridAdapter(Context context,
                               List<Benefit> list,
                               Program alignedProgram) {
        mContext = context;
        benefitList = list;
        program = alignedProgram;
        setImageLoader();
    }

    @Override
    public int getCount() {
        if (benefitList == null) {
            return 0;
        }
        return benefitList.size();
    }

    @Override
    public Benefit getItem(int position) {
        return benefitList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stored on each inflated cell's tag so recycled cells skip the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView benefitImage;
        public RelativeLayout targetContainer;
        public TextView benefitTarget;
    }

    /**
     * Binds one benefit cell. The target container gets the cached benefitsOverlay color, which
     * defineTargetContent then replaces with the points status color of a Coupon or Discount.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Benefit item = getItem(position);

        // Verifica se o objeto view pode ser reutilizado.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Obtém um novo objeto view a partir do layout.
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_benefit_item, parent, false);

            // Cria uma nova instância da classe ViewHolder e atribui suas variáveis.
            viewHolder = new ViewHolder();

            viewHolder.targetContainer = convertView.findViewById(R.id.targetContainer);
            viewHolder.benefitImage = convertView.findViewById(R.id.benefitImage);
            viewHolder.benefitTarget = convertView.findViewById(R.id.benefitTarget);

            // Associa a nova instância da classe ViewHolder ao rótulo da view.
            convertView.setTag(viewHolder);
        }

        // Obtém um objeto Utils para obter a cor do overlay do item.
        if (benefitsOverlay == null || benefitText == null) {
            Utils utils = Utils.getInstance(parent.getContext());
            benefitsOverlay = utils.getParsedColorByCode("benefitsOverlay");
            benefitText = utils.getParsedColorByCode("benefitText");
        }

        // Carrega a imagem do item, se houver.
        if (!item.getImage().equalsIgnoreCase("")) {
            // getImage() must be non-null. An empty name goes to the else branch, which clears the
            // drawable so a recycled cell doesn't keep the previous item's image.
            setImageFromCacheOrLoad(
                    viewHolder.benefitImage,
                    Router.getInstance(mContext).getImageUrl(item.getImage()));
        } else {
            viewHolder.benefitImage.setImageDrawable(null);
        }

        // Define a cor do overlay do alvo.
        viewHolder.targetContainer.setBackgroundColor(benefitsOverlay);

        // Define o conteúdo do alvo.
        defineTargetContent(viewHolder, item);

        return convertView;
    }

    /**
     * Only the "Coupon" and "Discount" types (case ignored) set the text and background. Any other
     * type keeps the overlay and leaves the text as the recycled cell had it. The missing figure is
     * points minus balance: a 100-point benefit with a balance of 30 shows "70". Equal values count
     * as enough points.
     */
    private void defineTargetContent(ViewHolder viewHolder, Benefit benefit) {
        if (benefit.getType().equalsIgnoreCase("Coupon")) {
            // Verifica pontos
            if (this.program.getPointsBalance() < benefit.getPoints()) {
                // Pontuação insuficiente.
                String missingPoints = String.format(
                        mContext.getResources().getString(R.string.BENEFIT_missing_points),
                        benefit.getTarget(),
                        String.valueOf(benefit.getPoints() - this.program.getPointsBalance()));
                viewHolder.benefitTarget.setText(missingPoints);
                viewHolder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_alpha_60));
            } else {
                // Pontuação suficiente.
                String pointsToUse = String.format(
                        mContext.getResources().getString(R.string.BENEFIT_to_use),
                        benefit.getTarget());
                viewHolder.benefitTarget.setText(pointsToUse);
                viewHolder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.color_primary_alpha_60));
            }
        } else if (benefit.getType().equalsIgnoreCase("Discount")) {
            // Verifica pontos
            if (this.program.getPointsBalance() < benefit.getPoints()) {
                // Pontuação insuficiente.
                String missingPoints = String.format(
                        mContext.getResources().getString(R.string.BENEFIT_missing_points),
                        benefit.getTarget(),
                        String.valueOf(benefit.getPoints() - this.program.getPointsBalance()));
                viewHolder.benefitTarget.setText(missingPoints);
                viewHolder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_alpha_60));
            } else {
                // Pontuação suficiente.
                String pointsToUse = String.format(
                        mContext.getResources().getString(R.string.BENEFIT_to_use),
                        benefit.getTarget());
                viewHolder.benefitTarget.setText(pointsToUse);
                viewHolder.targetContainer.setBackgroundColor(mContext.getResources().getColor(R.color.color_primary_alpha_60));
            }
        }
    }

    /**
     * Protected so a subclass can supply another loader. It is called from the constructor, so an
     * override runs before any subclass field initializers.
     */
    protected void setImageLoader() {
        mImageLoader = new ImageLoader(mContext);
    }

    /**
     * Skips loading when the URL is empty or the literal text "null" (any case), leaving the image
     * view as it was. url itself must be non-null.
     */
    protected void setImageFromCacheOrLoad(ImageView imageView, String url) {
        if (!url.equalsIgnoreCase("null") && !url.isEmpty()) {
            mImageLoader.displayImage(url, imageView);
        }
    }

}
