/*
 * A blocking dialog built from the dialog_icon layout, with an optional icon, text and title. Each
 * part is hidden when its id is 0, and the text can also come from a plain string. A tap on the
 * root view ends the modal with -3.
 */
package com.evlanix.android.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.app.Application;

public class BlockIconDialog extends BlockDialog {
    protected View mRootView = null;
    /**
     * Whatever layout is used must contain image_view, text_view and title_text_view, since
     * onCreate uses the lookups without null checks.
     */
    protected int mViewLayoutId = R.layout.dialog_icon;
    protected int mIconId = 0;
    protected int mContentId = 0;
    protected int mTitleId = 0;
    protected String mContentString;

    public BlockIconDialog(int iconId, int contentId, int titleId) {
        mIconId = iconId;
        mContentId = contentId;
        mTitleId = titleId;
    }
    /**
     * Leaves the content id and title id at 0, so the string is shown and the title is hidden.
     */
    public BlockIconDialog(int iconId, String contentMessage) {
        mIconId = iconId;
        mContentString = contentMessage;
    }

    public BlockIconDialog(int iconId) {
        this(iconId, 0, 0);
    }

    public BlockIconDialog(int iconId, int contentId) {
        this(iconId, contentId, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These constructors leave mView null, so the base setup adds no content and the inflated
        // root view becomes the dialog content.
        super.onCreate(savedInstanceState);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = LayoutInflater.from(mParent).inflate(mViewLayoutId, null);
        mDialog.setContentView(mRootView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // 图片
        ImageView iv = (ImageView) mRootView.findViewById(R.id.image_view);
        if (mIconId == 0) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setImageResource(mIconId);
        }
        // 内容
        TextView tv = (TextView) mRootView.findViewById(R.id.text_view);
        // A content id takes priority over the string, and with neither the text view is hidden.
        // For example, BlockIconDialog(icon, "Saved") has mContentId 0, so "Saved" is shown.
        if(mContentId != 0){
            tv.setText(Application.instance().getString(mContentId));
        }else if (mContentString != null){
            tv.setText(mContentString);
        }else{
            tv.setVisibility(View.GONE);
        }

        // 标题
        tv = (TextView) mRootView.findViewById(R.id.title_text_view);
        if (mTitleId == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(Application.instance().getString(mTitleId));
        }
        // 点击关闭
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endModal(-3);
            }
        });
    }
}
