/*
 * A profile settings page that shows the logged-in user's avatar, nickname, birthday, sex and
 * mobile number and lets users who are not teachers change them. After the views are bound, the
 * cached self-info JSON is copied into mSelfInfo and the fields are filled from it. Text changes
 * are compared against that snapshot to set mIsModified and the tick icon. Tapping the tick
 * validates the nickname, then sends the update on a background thread and reloads the profile.
 * Avatar changes go through the inner GetFigureFromSystem helper: a camera or album intent, then a
 * crop intent, with each result routed back through onActivityResult and the cropped file uploaded
 * as base64.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.ButtonViewGroup;
import com.evlanix.android.gui.gallery.ImageLoaderTask;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.SoftInputMethodHelper;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.MainPage_;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.task.RestartTask;
import com.evlanix.valtevo.utils.CommonUrlUtils;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.NormalDateSelectorDialog;
import com.evlanix.net.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EFragment
public class PersonalConfigPage extends ActionBarPage {
	/**
	 * Shows the avatar and is also the click target that starts an avatar change.
	 */
	@ViewById(R.id.figure_image_view)
	ImageView mFigureImageView;
	@ViewById(R.id.apply_as_teacher_buttongroup)
	ButtonViewGroup applyTeacherButtonViewGroup;

	/**
	 * Given focus on open and after a valid save, so that no edit text keeps the cursor.
	 */
	@ViewById
	LinearLayout bgLayout;
	@ViewById
	EditText personalCfgNicknameEdit;
	@ViewById
	EditText personalCfgBirthday;
	@ViewById
	EditText personalCfgSex;
	@ViewById
	EditText personalCfgMobile;
	@ViewById
	LinearLayout personalCfgNicknameEditLockIndicator;
	@ViewById
	LinearLayout personalCfgBirthdayLockIndicator;
	@ViewById
	LinearLayout personalCfgSexLockIndicator;
	/**
	 * A tap anywhere on this view hides the soft keyboard.
	 */
	@ViewById
	View container;
	/**
	 * These strings are used both to display is_male and to map it back when saving: text equal to
	 * maleString sends 1, and anything else sends 0.
	 */
	@StringRes(R.string.male)
	String maleString;
	@StringRes(R.string.female)
	String femaleString;

	/**
	 * True while nickname, birthday or sex differs from mSelfInfo; it gates saving and picks the
	 * tick icon.
	 */
	private boolean mIsModified;
	/**
	 * 440 by 330 is a 4:3 ratio, which matches the aspectX and aspectY passed to the crop intent.
	 */
	private static final int DEFAULT_WIDTH_OF_FIGURE = 440;
	private static final int DEFAULT_HEIGHT_OF_FIGURE = 330;
	/**
	 * Compared with the length of the base64 string in characters: 1024 * 1024 = 1,048,576.
	 */
	private static final int MAX_FIGURE_DATA_SIZE = 1024 * 1024;

	/**
	 * Profile snapshot read through getSelfInfo. It is replaced on the background thread after a
	 * successful save.
	 */
	JSONObject mSelfInfo = null;
	/**
	 * Bound to this fragment, so camera, album and crop results return to this page's
	 * onActivityResult.
	 */
	private GetFigureFromSystem mGetFigureFromSystem;

	/**
	 * Sets the action bar layout and a disabled tick before any view exists; the tick is switched
	 * later by updateRightImageButtonState.
	 */
	public PersonalConfigPage() {
		mIsModified = false;
		mActionBarLayoutId = R.layout.action_bar_with_right_button;
		mRightImageButtonResourceId = R.drawable.tick_disabled;
		mGetFigureFromSystem = new GetFigureFromSystem(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, which is why the InflateParams lint warning is suppressed.
		return inflater.inflate(R.layout.fragment_personal_config, null);
	}

	/**
	 * Runs once the views are injected. mSelfInfo must be assigned before the setup calls, because
	 * the getters read it and would otherwise see an empty object and return empty strings.
	 */
	@AfterViews
	protected void updateContent() {

		if (AccountRequest.isLoggedIn() && AccountRequest.getCurrentSelfInfo() != null) {
			mSelfInfo = AccountRequest.getCurrentSelfInfo();
			setupFigure();
			setupUserName();
			setupBirthday();
			setupSex();
			setupMobileNumber();
			updateApplyAsTeacherLayout();
			updateEditTextStatus();
			updateRightImageButtonState();
			// Runs last so the background layout, rather than an edit text, ends up focused.
			updateFocus();
		} else {
			gotoLoginPage();
		}
	}

	private void updateFocus() {
		bgLayout.requestFocus();
	}

	/**
	 * Only the nickname's input type changes here. Birthday and sex are edited through dialogs
	 * whose click handlers check isModifiable themselves; the lock icons cover all three fields.
	 */
	private void updateEditTextStatus() {
		if (!isModifiable()) {
			// TYPE_NULL stops the keyboard from typing into the nickname field.
			personalCfgNicknameEdit.setInputType(InputType.TYPE_NULL);

			personalCfgNicknameEditLockIndicator.setVisibility(View.VISIBLE);
			personalCfgBirthdayLockIndicator.setVisibility(View.VISIBLE);
			personalCfgSexLockIndicator.setVisibility(View.VISIBLE);
		} else {
			personalCfgNicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

			personalCfgNicknameEditLockIndicator.setVisibility(View.GONE);
			personalCfgBirthdayLockIndicator.setVisibility(View.GONE);
			personalCfgSexLockIndicator.setVisibility(View.GONE);
		}
	}

	private void updateApplyAsTeacherLayout() {
		// The apply button group is shown only when the user is neither a teacher nor a pending
		// teacher.
		if (!AccountRequest.isTeacher() && !AccountRequest.isPendingTeacher()) {
			showApplyAsTeacherButtonGroup();
		} else {
			hideApplyAsTeacherButtonGroup();
		}
	}

	private void setupMobileNumber() {
		if (personalCfgMobile != null)
			personalCfgMobile.setText(getPhone());
	}

	private void setupSex() {
		if (personalCfgSex != null)
			personalCfgSex.setText(getSex());
	}

	private void setupBirthday() {
		if (personalCfgBirthday != null)
			personalCfgBirthday.setText(getBirthDay());
	}

	private void setupUserName() {
		if (personalCfgNicknameEdit != null)
			personalCfgNicknameEdit.setText(getNickName());
	}

	private void hideKeyBoard() {
		SoftInputMethodHelper.hideCurrentSoftInputMethod(personalCfgNicknameEdit);
	}

	/**
	 * Loads the avatar asynchronously from a URL built from the current user id. RGB_565 uses two
	 * bytes per pixel instead of the four used by ARGB_8888.
	 */
	private void setupFigure() {
		ImageLoaderTask task = ImageLoaderTask.Build(getActivity()).config(Bitmap.Config.RGB_565)
				.placeHolder(R.drawable.icon_default_figure)
				.setOnImageLoaderTaskLoadedListner(new ImageLoaderTask.OnImageLoaderTaskLoadedListner() {
					@Override
					public void onImageLoaded(Bitmap bitmap) {
						// The user may have left the page (its views gone) before the figure came.
						if (mFigureImageView != null)
							mFigureImageView.setImageBitmap(bitmap);
					}

					// A failed load is ignored and the image view is left as it was.
					@Override
					public void onImageLoadFailed() {
					}
				});
		task.execute(CommonUrlUtils.getUserPhotoImageUrlById(AccountRequest.getCurrentUserID()));

	}

	private void gotoLoginPage() {
		CheckLoginTask.checkAndJumpToLoginPage(true, true);
	}

	@Click(R.id.container)
	protected void onContainerClicked() {
		hideKeyBoard();
	}

	@Click(R.id.logout_button)
	protected void doLogout() {
		// doModal returns the id of the pressed button, so logout happens only on the confirm
		// button.
		BlockSelectorDialog dialog = new BlockSelectorDialog(R.layout.dialog_exit_app);
		int buttonId = dialog.doModal();

		if (buttonId == R.id.confirm_button) { // logout
			AccountRequest.logout(getActivity());

			// clear page stack and go to the main page
			PageActivity.popupPage(PersonalCenterPageV2_.class);
			PageActivity.setPage(new MainPage_(), false);
		}
	}

	@Click(R.id.change_password_button)
	protected void doChangePasswd() {
		PageActivity.setPage(new ResetPasswdPage_(), true);
	}
	
	@Click(R.id.rebootButton)
	protected void doReboot() {
		doRebootTask();
	}

	private void doRebootTask() {
		invokeRestart();
	}

	/**
	 * Protected, so a subclass can replace the restart step that both reboot handlers end in.
	 */
	protected void invokeRestart() {
		RestartTask.doRestart(getPageActivity());
	}

	@Click(R.id.figure_image_view)
	protected void doChangedFigure() {
		hideKeyBoard();
		// Teachers only get a toast. Others pick camera or album, and both paths end in a 440x330
		// crop.
		if (!isModifiable()) {
			T.showLong(R.string.cant_change_self_info_as_teacher);
		} else {
			BlockSelectorDialog photoSelectorDialog = new BlockSelectorDialog(R.layout.dialog_photo_selector);
			switch (photoSelectorDialog.doModal()) {
			case R.id.diagPhotoselectFromCamera:
				mGetFigureFromSystem.startRequestFigure(GetFigureFromSystem.GET_FIGURE_FROM_CAMERA, DEFAULT_WIDTH_OF_FIGURE,
						DEFAULT_HEIGHT_OF_FIGURE);
				break;
			case R.id.diagPhotoselectFromAlum:
				mGetFigureFromSystem.startRequestFigure(GetFigureFromSystem.GET_FIGURE_FROM_ALBUM, DEFAULT_WIDTH_OF_FIGURE,
						DEFAULT_HEIGHT_OF_FIGURE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bound by a literal resource id. It opens the apply page directly, without the notice dialog
	 * that doApplyAsTeacher shows.
	 */
	@Click(2131427739)
	protected void goToApplyAsTeacherPage() {
		PageActivity.setPage(new ApplyAsTeacherPage_(), true);
	}

	@Click(R.id.personalCfgSex)
	protected void doChangeSex() {
		if (!isModifiable()) {
			T.showLong(R.string.cant_change_self_info_as_teacher);
		} else {
			BlockSelectorDialog blockSelectorDialog = new BlockSelectorDialog(R.layout.dialog_sex_selector);

			// Only the text changes here. afterTextChanged then recomputes mIsModified against the
			// stored sex.
			switch (blockSelectorDialog.doModal()) {
			case R.id.dialogSexSelectMale:
				personalCfgSex.setText(maleString);
				break;
			case R.id.dialogSexSelectFemale:
				personalCfgSex.setText(femaleString);
				break;
			default:
				break;
			}
		}
	}

	@Click(R.id.personalCfgBirthday)
	protected void doChangeBirthDay() {
		if(!isModifiable()){
			T.showLong(R.string.cant_change_self_info_as_teacher );
		}else{
			// The date text gets a midnight time appended so it can be parsed as a full server
			// timestamp, e.g. 1990-05-12 becomes "1990-05-12 00:00:00". An empty field stays
			// empty.
			String birthdayString = (personalCfgBirthday.getText().toString());
			if (!TextUtils.isEmpty(birthdayString)){
				birthdayString += " 00:00:00";	
			}
			Calendar calendar = null;
			final NormalDateSelectorDialog dlg = new NormalDateSelectorDialog();
			// Parse failures are swallowed and calendar stays null, so the dialog keeps its own
			// starting date.
			try {
				calendar = Utility.parseTimeFromServerFormat(birthdayString);
			} catch (Exception e) {
			}
			if (calendar != null) {
				dlg.setCalendar(calendar);
			}
	
			// Only a doModal result of -1 writes the chosen date back, formatted by
			// getDateTimeOfYYYYMMDD.
			if (dlg.doModal() == -1) {
				personalCfgBirthday.setText(com.evlanix.valtevo.view.Utility.getDateTimeOfYYYYMMDD(dlg.getSelectDate().getTime()));
			}
		}
	}

	/**
	 * REUSE runs the body at once when already on the UI thread and posts it there otherwise.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void hideApplyAsTeacherButtonGroup() {
		if (applyTeacherButtonViewGroup != null)
			applyTeacherButtonViewGroup.setVisibility(View.GONE);
	}

	private void showApplyAsTeacherButtonGroup() {
		if (applyTeacherButtonViewGroup != null)
			applyTeacherButtonViewGroup.setVisibility(View.VISIBLE);
	}

	private String getNickName() {
		// optString yields the text "null" for a JSON null, so any case of "null" is mapped to an
		// empty field.
		String name = getSelfInfo().optString("nickname", "");
		if (name.equalsIgnoreCase("null"))
			name = "";

		return name;
	}

	private String getBirthDay() {
		String birthDay = getSelfInfo().optString("birth_date", "");
		if (birthDay.equalsIgnoreCase("null"))
			birthDay = "";

		return birthDay;
	}

	private String getSex() {
		// A missing key gives -1 and an empty field. 1 gives maleString, and any other
		// non-negative value, such as 0, gives femaleString.
		int isMale = getSelfInfo().optInt("is_male", -1);
		return isMale < 0 ? "" : (isMale == 1 ? maleString : femaleString);
	}

	private String getPhone() {
		String phoneString = getSelfInfo().optString("mobile_phone", "");
		if (phoneString.equalsIgnoreCase("null"))
			phoneString = "";
		return phoneString;
	}

	private JSONObject getSelfInfo() {
		// Falls back to an empty object, so every getter returns its default instead of failing.
		return mSelfInfo == null ? new JSONObject() : mSelfInfo;
	}

	private boolean isModifiable() {
		// Only teacher status locks editing; a pending teacher can still edit.
		return !AccountRequest.isTeacher();
	}

	@Click(R.id.personalCfgNicknameEdit)
	protected void doClickOnEditTexts() {
		if (!isModifiable()) {
			T.showLong(R.string.cant_change_self_info_as_teacher);
		}
	}

	@Click(R.id.button_apply_as_teacher)
	protected void doApplyAsTeacher() {
		CommonSelectorDialog dlg = new CommonSelectorDialog(R.string.apply_as_teacher_notice);
		if (dlg.doModal() == R.id.positiveButton) {
			PageActivity.setPage(new ApplyAsTeacherPage_(), true);
		}
	}

	/**
	 * Example: if the stored nickname is "Amy" and the field reads "Amy ", the trimmed text
	 * matches and that field alone does not set the flag.
	 */
	@AfterTextChange({ R.id.personalCfgNicknameEdit, R.id.personalCfgBirthday, R.id.personalCfgSex })
	protected void afterTextChanged(TextView tv, Editable text) {
		// The flag is set when any of the three fields differs from its stored value.
		// The nickname is trimmed before comparing; birthday and sex are compared as they are.
		mIsModified = personalCfgNicknameEdit.getText().toString().trim().equals(getNickName()) == false
				|| personalCfgBirthday.getText().toString().equals(getBirthDay()) == false
				|| personalCfgSex.getText().toString().equals(getSex()) == false;

		updateRightImageButtonState();
	}

	/**
	 * Also called from the background updateSelfInfo, hence the UI-thread annotation.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateRightImageButtonState() {
		if (mIsModified) {
			mRightImageButtonResourceId = R.drawable.tick_enabled;
		} else {
			mRightImageButtonResourceId = R.drawable.tick_disabled;
		}
		if (getRightImageButton() != null)
			getRightImageButton().setImageResource(mRightImageButtonResourceId);
	}

	@Override
	protected void onAciontBarRightButtonClicked(View v) {
		// Does nothing unless a field changed. The trimmed nickname must be 1 to 10 characters and
		// not all digits, so "", an 11-character name and "12345" all set an error on the field.
		if (mIsModified) {
			hideKeyBoard();

			// validate nickname here

			String nickname = personalCfgNicknameEdit.getText().toString().trim();
			if (nickname.length() == 0 || nickname.length() > 10) {
				personalCfgNicknameEdit.setError(getActivity().getString(R.string.request_correct_nikename));
				personalCfgNicknameEdit.requestFocus();
			} else {

				if (TextUtils.isDigitsOnly(nickname)) {
					personalCfgNicknameEdit.setError(getActivity().getString(R.string.request_no_digital_nikename));
					personalCfgNicknameEdit.requestFocus();
				} else {
						personalCfgNicknameEdit.setError(null);
						bgLayout.requestFocus();
						((PageActivity) getActivity()).hideCurrentSoftInputMethod();
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("nickname", personalCfgNicknameEdit.getText().toString().trim());
						// birth_date is left out of the request when the field is empty.
						if (personalCfgBirthday.getText().toString().length() != 0) {
							params.put("birth_date", personalCfgBirthday.getText().toString());
						}
						// Always sends 1 or 0, so an empty sex field is sent as 0.
						params.put("is_male", personalCfgSex.getText().toString().equals(maleString) ? 1 : 0);
						updateSelfInfo(params);
				}
			}

		}
	}

	@Override
	public boolean onGoPreviousPage() {
		hideKeyBoard();
		return super.onGoPreviousPage();
	}

	/**
	 * Runs on a background thread, and the blocking syncCall waits for the server. On CODE_OK the
	 * profile is reloaded. The two named error codes show a blocking dialog and return without a
	 * toast. Every other path, including a failed reload after CODE_OK, ends in the failure toast.
	 */
	@Background
	protected void updateSelfInfo(HashMap<String, Object> params) {
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(AccountRequest.class, "updateSelfInfo", new Object[] { params },
				WebTaskListener.sDefault, "onProcessTaskMessage", Long.MIN_VALUE, false, true);
		if (result != null && result.getData() != null) {
			int code = ((JSONObject) result.getData()).optInt("code");
			if (code == AccountRequest.CODE_OK) {// successful
				result = reloadSelfInto();
				if (result != null && result.getData() != null) {
					// The new snapshot becomes the baseline that afterTextChanged compares
					// against, so the flag is cleared at the same time.
					mSelfInfo = (JSONObject) result.getData();
					Log.d("111", mSelfInfo.toString());
					T.showLong(R.string.update_self_info_successful);
					mIsModified = false;
					updateRightImageButtonState();
					ProgressWindowHelper.hideProgressWindow();
					return;
				}
			} else if (code == AccountRequest.CODE_INVALID_CHARACTERS) {
				ProgressWindowHelper.hideProgressWindow();
				BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.invalid_characters);
				dlg.doModal();
				return;
			} else if (code == AccountRequest.CODE_USER_NAME_DUMPLICATED) {
				ProgressWindowHelper.hideProgressWindow();
				BlockIconDialog dlg = new BlockIconDialog(R.drawable.failed, R.string.user_name_dumplicated);
				dlg.doModal();
				return;
			}
		}
		ProgressWindowHelper.hideProgressWindow();

		T.showLong(R.string.update_self_info_failed);
	}

	/**
	 * AndroidAnnotations checks that this is called off the UI thread. The cached getSelfInfo
	 * entry is cleared first, so the call that follows fetches it again.
	 */
	@SupposeBackground
	protected DataCacheManager.Result reloadSelfInto() {
		DataCacheManager.sTheOne.clear(AccountRequest.class, "getSelfInfo", (Object[]) null);

		return DataCacheManager.sTheOne.syncCall(AccountRequest.class, "getSelfInfo", (Object[]) null, WebTaskListener.sDefault,
				"onProcessTaskMessage", 300000L, false, true);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String pathOfBitmap;
		// Cancelled results are ignored. Album and camera results make the helper start the crop.
		// Only the crop result yields a file path, which is uploaded and then deleted.
		if (resultCode != Activity.RESULT_CANCELED && mGetFigureFromSystem != null) {
			if (requestCode == GetFigureFromSystem.CROP_FIGURE) {
				pathOfBitmap = mGetFigureFromSystem.onActivityResult(requestCode, resultCode, data);
				updateUserFigure(pathOfBitmap);

				// The low-res temp file is deleted after updateUserFigure has decoded it.
				File file = pathOfBitmap != null ? new File(pathOfBitmap) : null;
				if (file != null)
					file.delete();
			} else
				mGetFigureFromSystem.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Decodes the cropped file. A missing bitmap shows a failure dialog, and a missing or
	 * oversized base64 string shows a size dialog.
	 */
	private void updateUserFigure(String pathOfBitmap) {
		Bitmap figureBitmap = BitmapFactory.decodeFile(pathOfBitmap);
		if (figureBitmap == null) {
			String getFigureFailedString = getString(R.string.get_new_figure_failed);
			BlockIconDialog blockPopupDialog = new BlockIconDialog(R.drawable.failed, getFigureFailedString);
			blockPopupDialog.doModal();
		} else {
			String base64OfBitmap = com.evlanix.valtevo.view.Utility.getBase64FromBitmap(figureBitmap);
			if (base64OfBitmap == null || base64OfBitmap.length() > MAX_FIGURE_DATA_SIZE) { // 1M
																							// size
				String figureTooBigString = getString(R.string.new_figure_size_too_big);
				BlockIconDialog blockPopupDialog = new BlockIconDialog(R.drawable.failed, figureTooBigString);
				blockPopupDialog.doModal();
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("figure_data", base64OfBitmap);
				params.put("figure_ext", "jpg");
				params.put("figure_base64_encode", 1);

				// The upload runs asynchronously, and the image view is updated right away without
				// waiting for the server's reply.
				DataCacheManager.sTheOne.ayncCall(AccountRequest.class, "updateSelfInfo", new Object[] { params },
						WebTaskListener.sDefault, "onProcessTaskMessage", -1L, true, false);

				mFigureImageView.setImageBitmap(figureBitmap);
			}
		}
	}

	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		// The title is set before the base class sets up the action bar.
		getActivity().setTitle(R.string.person_config);
		super.onSetuptActionBar(actionBar);
	}

	/**
	 * An inner class so it can call the fragment's getString. Its fields carry state between
	 * intents: startRequestFigure sets the size and temp files, the camera or album result calls
	 * doCrop, and the crop result returns the low-res file path.
	 */
	public class GetFigureFromSystem {
		/**
		 * The three request codes tell apart the results that come back through onActivityResult.
		 */
		private static final int GET_FIGURE_FROM_ALBUM = 100;
		private static final int GET_FIGURE_FROM_CAMERA = 101;
		private static final int CROP_FIGURE = 102;
		private static final String CROP_INTENT_URI = "com.android.camera.action.CROP";
		private File mTempFileOfHighRes;
		private File mTempFileOfLowRes;
		private Intent mIntent;
		private int mWidth;
		private int mHeight;
		
		private Fragment mFragment;

		public GetFigureFromSystem(Fragment fragment) {
			mFragment = fragment;
		}

		public void startRequestFigure(int requestCode, int width, int height) {

			// External storage must be ready before any intent is started; otherwise a dialog is
			// shown and nothing is launched.
			if (!com.evlanix.valtevo.view.Utility.isExternalFolderPrepared()) {
				String sdCardErrString = getString(R.string.sd_card_not_ready);
				BlockIconDialog blockPopupDialog = new BlockIconDialog(R.drawable.failed, sdCardErrString);
				blockPopupDialog.doModal();
				return;
			}

			if (requestCode == GetFigureFromSystem.GET_FIGURE_FROM_CAMERA
					|| requestCode == GetFigureFromSystem.GET_FIGURE_FROM_ALBUM) {
				mWidth = width;
				mHeight = height;
				// Both temp files share one random UUID name; the crop output gets a "thumb_"
				// prefix.
				String tempFileName = UUID.randomUUID().toString() + ".jpg";
				mTempFileOfHighRes = new File(Environment.getExternalStorageDirectory(), tempFileName);
				mTempFileOfLowRes = new File(Environment.getExternalStorageDirectory(), "thumb_" + tempFileName);
				if (requestCode == GetFigureFromSystem.GET_FIGURE_FROM_CAMERA) {
					// The camera writes the full image into the high-res file. The album instead
					// returns a content URI in the result intent.
					mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					mIntent.putExtra("return-data", false);
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFileOfHighRes));
				} else if (requestCode == GetFigureFromSystem.GET_FIGURE_FROM_ALBUM) {
					mIntent = new Intent(Intent.ACTION_PICK);
					mIntent.setType("image/*");
				}
				// Only the camera and album codes reach this call; any other code does nothing.
				mFragment.startActivityForResult(mIntent, requestCode);
			}
		}

		// returns the path of the bitmap;
		public String onActivityResult(int requestCode, int resultCode, Intent data) {

			switch (requestCode) {
			// The album hands back a URI in data. The camera result is read from its output file
			// instead, since data may be missing.
			case GetFigureFromSystem.GET_FIGURE_FROM_ALBUM:
				if (data != null) {
					doCrop(data.getData(), mWidth, mHeight);
				}
				break;
			case GetFigureFromSystem.GET_FIGURE_FROM_CAMERA:
				// sometimes data may be null;
				if (com.evlanix.valtevo.view.Utility.isExternalFolderPrepared() && mTempFileOfHighRes != null) {
					doCrop(Uri.fromFile(mTempFileOfHighRes), mWidth, mHeight);
				}
				break;
			case GetFigureFromSystem.CROP_FIGURE:
				// The full-size capture is no longer needed once the crop has returned.
				if (mTempFileOfHighRes != null) {
					Log.d("onActivityResult", ":" + mTempFileOfHighRes.getPath());
					mTempFileOfHighRes.delete();
				}
				// A path is returned only for the crop result while storage is ready; every other
				// case returns null.
				if (com.evlanix.valtevo.view.Utility.isExternalFolderPrepared() && mTempFileOfLowRes != null) {
					return mTempFileOfLowRes.getPath();
				}
				break;
			default:
				break;
			}
			return null;
		}

		/**
		 * Asks a crop activity for a 4:3 JPEG of cropWidth by cropHeight, written to the low-res
		 * temp file, with its result tagged CROP_FIGURE.
		 */
		private void doCrop(final Uri uri, final int cropWidth, final int cropHeight) {
			Intent intent = new Intent(CROP_INTENT_URI);
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 3);
			intent.putExtra("outputX", cropWidth);
			intent.putExtra("outputY", cropHeight);
			intent.putExtra("scale", true);
			// Ensure outputFormat is in uppercase
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// Make sure that the face detection is disabled.
			intent.putExtra("noFaceDetection", true);
			// The full size bitmap is not needed, only the saved file.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFileOfLowRes));
			mFragment.startActivityForResult(intent, CROP_FIGURE);

		}
	}

}
