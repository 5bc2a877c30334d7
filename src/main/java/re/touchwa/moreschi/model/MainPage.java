package re.touchwa.moreschi.model;

import java.io.Serializable;

/**
 * A page of the welcome pager shown before login. TWRGetContent fills it from a GetContents
 * page: title, text (HTML) and the attachment whose reference is "list" as the image.
 */
public class MainPage implements Serializable {

    private String title = "";
    private String text = "";
    private String imageUrl = "";

    public MainPage() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
