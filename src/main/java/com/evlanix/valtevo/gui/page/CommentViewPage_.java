/*
 * Holds the runtime wiring for CommentViewPage: it loads resources into inherited fields, looks up
 * the comment views, and attaches their click handlers. The order runs through several steps. In
 * onCreate, init_ reads resources and registers this object with a private OnViewChangedNotifier.
 * onCreateView keeps the root view. onViewCreated then fires the notifier, which calls
 * onViewChanged to bind views by id, hook up the three rating rows, and call updateContent.
 * FragmentBuilder_ creates instances of this subclass with the builder's arguments, so they get
 * this wiring.
 */
package com.evlanix.valtevo.gui.page;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.valtevo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentViewPage_
  extends CommentViewPage
  implements HasViews, OnViewChangedListener
{
  /**
   * Collects the listeners registered while onCreate runs and notifies them once the view exists,
   * so view binding waits until the content view is available.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view from onCreateView. It is null before creation and after onDestroyView, and
   * findViewById relies on that to return null instead of failing.
   */
  private View contentView_;
  
  public void onCreate(Bundle savedInstanceState)
  {
    // Making this fragment's notifier the current one makes the registerOnViewChangedListener call
    // in init_ attach to it. Restoring the previous notifier afterwards keeps other registrations
    // separate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public View findViewById(int id)
  {
    return this.contentView_ == null ? null : this.contentView_.findViewById(id);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
    this.contentView_ = null;
    super.onDestroyView();
  }
  
  /**
   * Uses getActivity() for resources, so the fragment must already be attached; onCreate meets
   * that precondition.
   */
  private void init_(Bundle savedInstanceState)
  {
	OnViewChangedNotifier.registerOnViewChangedListener(this);
    Resources resources_ = getActivity().getResources();
    this.commentNumberFormatString = resources_.getString(R.string.comment_number);
    this.blueRoungBgDrawable = resources_.getDrawable(R.drawable.blue_round_bg);
    this.whiteRoungBgDrawable = resources_.getDrawable(R.drawable.white_round_bg);
    this.normalTextColor = resources_.getColor(R.color.text_color);
    this.whiteTextColor = resources_.getColor(R.color.white);
  }
  
  /**
   * Notifying after super.onViewCreated triggers onViewChanged with this fragment as HasViews. The
   * lookups then search contentView_, which onCreateView has just set.
   */
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    // A lookup returns null if the layout lacks that id. A cast throws ClassCastException if the
    // id belongs to a view of another type.
    this.commentListView = ((RefreshableListView)hasViews.internalFindViewById(R.id.commentListView));
    this.commentGoodCheckBox = ((CheckBox)hasViews.internalFindViewById(R.id.commentGoodCheckBox));
    this.commentBadLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.commentBadLayout));
    this.commentGoodCaption = ((TextView)hasViews.internalFindViewById(R.id.commentGoodCaption));
    this.commentMiddleText = ((TextView)hasViews.internalFindViewById(R.id.commentMiddleText));
    this.commentBadText = ((TextView)hasViews.internalFindViewById(R.id.commentBadText));
    this.noCommentLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.noCommentLayout));
    this.commentGoodLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.commentGoodLayout));
    this.commentBadCheckBox = ((CheckBox) hasViews.internalFindViewById(R.id.commentBadCheckBox));
    this.commentBadCaption = ((TextView) hasViews.internalFindViewById(R.id.commentBadCaption));
    this.commentMiddleLayout = ((LinearLayout)hasViews.internalFindViewById(R.id.commentMiddleLayout));
    this.commentGoodText = ((TextView) hasViews.internalFindViewById(R.id.commentGoodText));
    this.commentMiddleCheckBox = ((CheckBox)hasViews.internalFindViewById(R.id.commentMiddleCheckBox));
    this.commentMiddleCaption = ((TextView) hasViews.internalFindViewById(R.id.commentMiddleCaption));
    // Because of the null checks, a missing row simply gets no listener. All three rows route to
    // onCommentButtonClicked, which receives the clicked layout so it can tell them apart.
    if (this.commentGoodLayout != null) {
    	this.commentGoodLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          CommentViewPage_.this.onCommentButtonClicked(view);
        }
      });
    }
    if (this.commentMiddleLayout != null) {
    	this.commentMiddleLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          CommentViewPage_.this.onCommentButtonClicked(view);
        }
      });
    }
    if (this.commentBadLayout != null) {
    	this.commentBadLayout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          CommentViewPage_.this.onCommentButtonClicked(view);
        }
      });
    }
    // Called last, so it sees every view field bound above.
    updateContent();
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, CommentViewPage>
  {
    /**
     * Copies the builder's arguments onto the new fragment and returns this subclass, so the
     * resource and view wiring above runs for it.
     */
    public CommentViewPage build()
    {
      CommentViewPage_ fragment_ = new CommentViewPage_();
      fragment_.setArguments(this.args);
      return fragment_;
    }
  }
}
