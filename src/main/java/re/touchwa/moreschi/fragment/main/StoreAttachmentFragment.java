/*
 * Shows a single store attachment image, used as one page of the attachments pager on the store
 * detail screen. The attachment arrives in the arguments under "ATTACHMENT" and is read as soon as
 * they are set. onCreateView clears the ImageView and loads the image only when the attachment has
 * a URL.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.model.StoreDetail;
import re.touchwa.moreschi.util.Router;

public class StoreAttachmentFragment extends TWRMainFragment {

    Context mContext;
    View rootView;
    StoreDetail.Attachment attachment;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Arguments must be set before onCreateView, which dereferences attachment without a null
        // check.
        attachment = (StoreDetail.Attachment) args.getSerializable("ATTACHMENT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_attachment, container, false);

        ImageView storeAttachment = rootView.findViewById(R.id.imageView);
        // Clearing first leaves the view blank when the attachment URL is empty and no load is
        // started.
        storeAttachment.setImageDrawable(null);

        if (!attachment.getAttachmentUrl().equalsIgnoreCase("")) {
            // The stored value is turned into a full image URL by Router before it is handed to
            // the base class loader.
            setImageFromCacheOrLoad(storeAttachment, Router.getInstance(mContext).getImageUrl(attachment.getAttachmentUrl()));
        }

        return rootView;
    }
}
