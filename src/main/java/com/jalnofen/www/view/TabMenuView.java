/*
 * A menu tab view that inflates R.layout.tab_menu into itself and holds an icon, a label, an index
 * and a page path for its host. It offers two styling routes. setImgResources followed by
 * setSelect or setUnSelect swaps drawable resources and a gradient label shader. setImageUrl and
 * setImageUrlActive followed by setMenuTabDefault or setMenuTabActive load images through Glide
 * and apply the stored color strings. Colors stay strings and are parsed only when a state is
 * applied, and every constructor inflates first so the icon and label exist before any setter
 * touches them.
 */
package com.jalnofen.www.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.jalnofen.www.utils.ViewUtil;
import com.zhihu.matisse.GlideApp;

public class TabMenuView extends LinearLayout {

    private ImageView xzImgTab;
    private TextView xzNameTab;
    private int index = 0;
    private String xzTabUrl;
    private String imageUrl, imageUrlActive;
    private String textColor = "#999999";
    private String textColorActive = "#212121";
    private String backgroundColor = "#FFFFFF";
    /**
     * Empty by default, so setMenuTabActive keeps the current background unless an active color is
     * given.
     */
    private String backgroundColorActive = "";
    private int imgResource,imgActResource;
    private Context mContext;
    /**
     * Vertical gradient from y=0 to 12dp; with CLAMP, any part of the glyphs below 12dp keeps the
     * end color.
     */
    private LinearGradient mLinearGradient = new LinearGradient(0,0,0,ViewUtil.dp2px(12),
            Color.parseColor("#000000"), Color.parseColor("#333333"),Shader.TileMode.CLAMP);

    public TabMenuView(Context context) {
        super(context);
        inflaterXMLData(context);
    }

    public TabMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflaterXMLData(context);

    }

    public TabMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflaterXMLData(context);
    }

    public TabMenuView(Context context,  String textColor,  String textColorActive,
                       String backgroundColor,  String backgroundColorActive){
        super(context);
        inflaterXMLData(context);
        // These colors are read only when a state method runs, so assigning them after inflation
        // is harmless.
        this.textColor = textColor;
        this.textColorActive = textColorActive;
        this.backgroundColor = backgroundColor;
        this.backgroundColorActive = backgroundColorActive;
    }

    private void inflaterXMLData(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tab_menu, this);
        xzImgTab = (ImageView) findViewById(R.id.image_tabMenu);
        xzNameTab = (TextView) findViewById(R.id.text_tabMenu);
    }

    public void setImageUrl(String url){
        imageUrl = url;
    }

    public void setImageUrlActive(String url){
        imageUrlActive = url;
    }

    /**
     * Only exactly "0" hides the label; any other value, such as "1" or "", shows it, and open
     * must not be null.
     */
    public void setTextStatue(String open){
        if (open.equals("0")){
            xzNameTab.setVisibility(GONE);
        }else {
            xzNameTab.setVisibility(VISIBLE);
        }
    }

    private void setMenuTabBackgroundColor(String color) {
        // An empty or null color leaves the background as it is; an unparseable one is logged and
        // also leaves it unchanged.
        if (!TextUtils.isEmpty(color)) {
            try {
                this.setBackgroundColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMenuTabName(String name){
        xzNameTab.setText(name);
    }

    private void setMenuTabNameColor(String color) {
        try {
            // Strings of four characters or fewer, such as "#FFF", are skipped; a longer invalid
            // string or a null color reaches the catch and turns the label red.
            if (color.length()>4){
                xzNameTab.setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
            xzNameTab.setTextColor(Color.RED);
        }
    }

    public String getTextColor(){
        return textColor;
    }



    public void setImageResource(int resId){
        xzImgTab.setImageResource(resId);
    }

    private void displayImageByUrl(String url) {
        // An empty URL keeps whatever image is already shown.
        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(mContext).asBitmap().fitCenter()
                    .load(url).into(xzImgTab);
        }
    }

    public void setMenuTabIndex(int _index){
        index = _index;
    }

    public int getMenuTabIndex(){
        return index;
    }

    /**
     * Kept as given: the tab's page path (e.g. "/pages/home/index/index") is its fragment's URL and
     * tag, the form MainModel, MainPresenter and PageWebFragment compare with.
     */
    public void setMenuTabUrl(String url){
        this.xzTabUrl = url;
    }

    public String getMenuTabUrl(){
        return xzTabUrl;
    }

    public void setImgResources(int imgRes,int imgActRes){
        imgResource = imgRes;
        imgActResource = imgActRes;
        // Paints the default background; unlike setMenuTabBackgroundColor, an invalid string here
        // is not caught.
        setBackgroundColor(Color.parseColor(backgroundColor));
    }

    public void setUnSelect(){
        xzImgTab.setImageResource(imgResource);
        // The shader is cleared so the plain inactive color shows; while a shader is set, it
        // paints the glyphs instead of the text color.
        xzNameTab.getPaint().setShader(null);
        xzNameTab.setTextColor(Color.parseColor(textColor));
    }
    public void setSelect(){
        xzImgTab.setImageResource(imgActResource);
        xzNameTab.setTextColor(Color.parseColor(textColorActive));
        xzNameTab.getPaint().setShader(mLinearGradient);
    }

    public void setMenuTabDefault(){
        setMenuTabNameColor(textColor);
        setMenuTabBackgroundColor(backgroundColor);
        displayImageByUrl(imageUrl);
    }

    public void setMenuTabActive(){
        setMenuTabNameColor(textColorActive);
        setMenuTabBackgroundColor(backgroundColorActive);
        displayImageByUrl(imageUrlActive);
    }

}
