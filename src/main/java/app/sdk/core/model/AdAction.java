package app.sdk.core.model;

import org.json.JSONObject;

import java.io.Serializable;

import app.sdk.core.ui.view.layout.widget.ActionWebView;

/**
 * An action shown over the video: a web view loading url (or html markup when contentType is html),
 * sized in pixels by width/height and placed by hAlign/vAlign; a tap opens clickAction. Without a
 * size it is an icon in the action bar.
 */
public class AdAction implements Serializable {
    public String url;
    public String contentType;
    public String width;
    public String height;
    public String hAlign;
    public String vAlign;
    public String clickAction;
    public transient ActionWebView view;

    public AdAction(JSONObject json) {
        url = json.optString("url");
        contentType = json.optString("contentType");
        width = json.optString("width");
        height = json.optString("height");
        hAlign = json.optString("hAlign");
        vAlign = json.optString("vAlign");
        clickAction = json.optString("clickAction");
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHAlign() {
        return hAlign;
    }

    public String getVAlign() {
        return vAlign;
    }

    public String getClickAction() {
        return clickAction;
    }

    public ActionWebView getView() {
        return view;
    }

    public void setView(ActionWebView view) {
        this.view = view;
    }
}
