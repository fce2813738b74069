/*
 * Loads a user's avatar into this image view, with a default drawable as fallback. The JSON
 * overload checks has_figure and hands the id to the id overload. That overload loads the photo
 * URL for the id, using the default as placeholder and error image, or shows the default alone
 * when the id is negative.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.android.gui.FitSizeImageView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;

import org.json.JSONObject;

public class FigureImageView extends FitSizeImageView {

    int mDefaultFigureId = R.drawable.icon_default_avatar;

    public FigureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FigureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FigureImageView(Context context) {
        super(context);
    }

    public void loadFigure(JSONObject figureMent) {
        // optInt gives 0 for a missing key, so {"has_figure":0} or a missing flag shows the
        // default, and {"has_figure":1} without an id loads the photo for id 0.
        if (figureMent != null && (figureMent.optInt("has_figure") == 1)) {
            loadFigure(figureMent.optInt("id"));
        } else {
            PicassoHelp.load(mDefaultFigureId).into(this);
        }
    }

    public void loadFigure(int id) {
        if(id >=0)
            PicassoHelp.load(CommonUrlUtils.getUserPhotoImageUrlById(id)).placeholder(mDefaultFigureId).error(mDefaultFigureId).into(this);
        else
            PicassoHelp.load(mDefaultFigureId).into(this);
    }
    /**
     * Takes effect only for loads started after this call.
     */
    public void setDefaultFigureId(int mDefaultFigureId) {
        this.mDefaultFigureId = mDefaultFigureId;
    }
}
