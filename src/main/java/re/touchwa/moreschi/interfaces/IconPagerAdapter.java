package re.touchwa.moreschi.interfaces;

/**
 * Pager adapter that can give an icon for each page to a page indicator.
 */
public interface IconPagerAdapter {

    /**
     * @param index the page position
     * @return the drawable resource id of the icon for the page
     */
    int getIconResId(int index);

    /**
     * @return the number of pages
     */
    int getCount();
}
