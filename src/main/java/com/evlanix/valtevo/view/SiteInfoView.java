/*
 * Shows one site's picture, short address and fee description, and opens a full-size image popup
 * when the picture is tapped. setSiteInfo stores the model and calls updateContent, which also
 * runs after the views are bound. updateContent does nothing until both the model and the views
 * exist, so the two can arrive in either order. The picture is loaded through PicassoHelp from a
 * URL built from the site id, then resized by CenterCropTransformation to the image view's
 * measured width.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;
import com.squareup.picasso.Transformation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_site_info)
public class SiteInfoView extends FrameLayout {

    public SiteInfoView(Context context) {
        super(context);
    }

    public SiteInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SiteInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @ViewById(R.id.site_image_view)
    protected ImageView mSiteImageView;
    @ViewById(R.id.site_text_view)
    protected TextView addressTextView;
    @ViewById(R.id.fee_text_view)
    protected TextView descTextView;

    protected SiteInformation mSiteInfo = null;

    @AfterViews
    protected void updateContent() {
        // addressTextView is null until the views are bound, so this guard lets setSiteInfo run
        // before inflation without failing. The content is filled in when binding later calls
        // updateContent.
        if (mSiteInfo != null && addressTextView != null) {
            // When the photo flag is off, the default drawable is loaded directly and no URL is
            // requested.
            if (mSiteInfo.isHas_photo()) {
                PicassoHelp.load(CommonUrlUtils.getDistrictIconUrlById(mSiteInfo.getId()))
                        .placeholder(R.drawable.default_site)
                        .transform(new CenterCropTransformation(mSiteImageView))
                        .into(mSiteImageView);
            } else {
                PicassoHelp.load(R.drawable.default_site).into(mSiteImageView);
            }
            addressTextView.setText(Utility.getShortAddress(mSiteInfo.getAddress()));
            descTextView.setText(mSiteInfo.getFee_desc());
        }
    }

    @Click(R.id.site_image_view)
    protected void showBigImage(){
        // A tap before any model is set does nothing.
        if(mSiteInfo == null)
            return;

        // The popup uses the application's current activity rather than this view's context. It
        // loads the same id-based URL as the thumbnail and shows a progress indicator while
        // loading.
        LongImageViewPopsWindow win = new LongImageViewPopsWindow(Application.getCurrentActivity());
        win.showProgressWhenLoading(true);
        win.setImageUrl(Uri.parse(CommonUrlUtils.getDistrictIconUrlById(mSiteInfo.getId())));
        win.doModal();
    }

    public void setSiteInfo(SiteInformation siteInfo) {
        this.mSiteInfo = siteInfo;
        updateContent();
    }

    /**
     * Picasso transformation that fits the image to the target view's measured width and crops
     * tall images from the top.
     */
    protected static class CenterCropTransformation implements Transformation {
        final float scaleFactor = 2f;
        /**
         * Limit on how much taller the image's height/width ratio may be than the view's before it
         * is cropped. A quotient of ratios above 1.3 takes the crop branch.
         */
        final float DEFAULT_HEIGHT_FACTOR = 1.3f;
        ImageView target;

        public CenterCropTransformation(ImageView targetImageView) {
            target = targetImageView;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            if ( target == null || source == null)
                return source;

            //图片先按原比例缩放
            target.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so these are the sizes the view asks for,
            // not necessarily its laid-out size.
            final int viewW = target.getMeasuredWidth();
            final int viewH = target.getMeasuredHeight();
            final int sourceBmW = source.getWidth();
            final int sourceBmH = source.getHeight();
            // A zero view size, or an image 10 px or smaller on either side, is passed through
            // unchanged.
            if( viewW <= 0 || viewH <= 0 || sourceBmW <= 10 || sourceBmH <= 10)
                return source;
            final float viewRatio = (float)viewH/viewW;
            final float sourceRatio = (float)sourceBmH/sourceBmW;

            // Scales to exactly the view width and keeps the source aspect: a 400x1000 source in a
            // 200-wide view becomes 200x500.
            Bitmap newbmScale = Bitmap.createScaledBitmap(source, viewW, (int)(viewW*sourceRatio), false);
            if( newbmScale == null ||  newbmScale.getWidth() <= 10 || newbmScale.getHeight() <= 10 )
                return source;


            // Example: a 200x100 view has ratio 0.5. A 400x1000 source has ratio 2.5, and 2.5/0.5
            // = 5 > 1.3, so it is cropped. A 400x240 source has ratio 0.6, giving 1.2, so it is
            // kept whole.
            if( sourceRatio / viewRatio <= DEFAULT_HEIGHT_FACTOR) { //高宽比不超过视图的 DEFAULT_HEIGHT_FACTOR 倍时直接使用缩放后的图
                // createScaledBitmap may return the source itself when the size already matches,
                // and recycling it then would destroy the result.
                if (newbmScale != source)
                    source.recycle();
                source = newbmScale;
            }else{ //否则按视图高宽比从顶部裁剪高度
                // Keeps only the top rows, with height = width × view ratio: 200x500 with ratio
                // 0.5 becomes 200x100. If the crop is too small, the original source is returned.
                Bitmap newbm = Bitmap.createBitmap(newbmScale, 0, 0, newbmScale.getWidth(), (int)(newbmScale.getWidth()*viewRatio));
                if (newbm != null && newbm.getWidth()>10 && newbm.getHeight()>10) {
                    // Picasso requires the input to be recycled when a different bitmap is
                    // returned, so both the original and the intermediate scaled bitmap are freed.
                    source.recycle();
                    newbmScale.recycle();
                    source = newbm;
                }
            }

            return source;
        }


        @Override
        public String key() {
            return "";
        }
    }
}
