/*
 * Pages through store attachments, creating one StoreAttachmentFragment per attachment and handing
 * it over in a Bundle under the key "ATTACHMENT". As a FragmentStatePagerAdapter it may destroy
 * off-screen pages and calls getItem again to recreate them. It keeps the default getItemPosition,
 * so after notifyDataSetChanged existing pages stay where they are rather than being rebuilt.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.fragment.main.StoreAttachmentFragment;
import re.touchwa.moreschi.interfaces.IconPagerAdapter;
import re.touchwa.moreschi.model.StoreDetail;

public class StoreAttachmentsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {


    Context mContext;
    List<StoreDetail.Attachment> attachmentList = new ArrayList<>();

    public StoreAttachmentsPagerAdapter(FragmentManager fm, Context context, List<StoreDetail.Attachment> list) {
        super(fm);
        this.mContext = context;
        this.attachmentList = list;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle fullBannerBundle = new Bundle();
        // putSerializable requires StoreDetail.Attachment to be Serializable; the fragment
        // receives its own copy of the attachment.
        fullBannerBundle.putSerializable("ATTACHMENT", attachmentList.get(position));

        Fragment fullBannerPagerItemFragment = new StoreAttachmentFragment();
        fullBannerPagerItemFragment.setArguments(fullBannerBundle);
        return fullBannerPagerItemFragment;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read without a check.
        return attachmentList.size();
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }
}
