package com.evlanix.android.phone;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evlanix.android.app.Application;

/**
 * The class is the helper of soft input method, provide the APIs such as show,
 * hide soft input method.
 */
public class  SoftInputMethodHelper {
  // =========================================================================
  public static final String TAG = SoftInputMethodHelper.class.getSimpleName();

  // =========================================================================
  /***
   * hide current soft input method.
   * 
   */
  public static void hideCurrentSoftInputMethod() {
    // With no current activity, each method returns without touching the input method.
    if (null == Application.getCurrentActivity()) {
      return;
    }
    try {
      final InputMethodManager imm = (InputMethodManager) Application
          .getCurrentActivity().getSystemService(
              Context.INPUT_METHOD_SERVICE);
      // Uses the focused view's window; with no focused view this throws and is only logged.
      // HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
      imm.hideSoftInputFromWindow(Application.getCurrentActivity()
          .getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);

    } catch (Exception ex) {
      ex.printStackTrace();
      Log.d(TAG, "hide soft input method failed!");
    }
  }

  // =========================================================================
  /***
   * hide current soft input method.
   * @param anyChildView
   *          the any view that held by the dialog window
   */
  public static void hideCurrentSoftInputMethod(View anyChildView) {
    if (null == Application.getCurrentActivity()) {
      return;
    }
    try {
      final InputMethodManager imm = (InputMethodManager) Application.getCurrentActivity()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      // The token comes from the given view, so a window other than the activity's, such as a
      // dialog, can be targeted. Flag 0 hides in every case.
      imm.hideSoftInputFromWindow(anyChildView.getWindowToken(), 0);
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.d(TAG, "hide soft input method failed!");
    }
  }

  // =========================================================================
  /**
   * show soft input method.
   * 
   * @param view
   *          the view needs input
   */
  public static void showSoftInputMethod(View view) {
    if (null == Application.getCurrentActivity()) {
      return;
    }
    try {
      final InputMethodManager imm = (InputMethodManager) Application.getCurrentActivity()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      // Flag 0 makes this an explicit show request for the view.
      imm.showSoftInput(view, 0);
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.d(TAG, "show soft input method failed!");
    }
  }

  // =========================================================================
}
