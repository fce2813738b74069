/*
 * Chooser variant that validates picks itself. Official addresses keep their id. Other addresses
 * drop the site-marker selection and, unless historical, get a generated negative id.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import android.animation.Animator;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.model.MapSearchManager;

public class CourseSearchRangeSiteChooserPage extends LessonRangeSiteChooserPage {

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		return enter ? getDefPopsEnterAnimator() : getDefPopsExitAnimator();
	}

	@Override
	protected boolean validateChoosedPoi(final PoiInfo info) {
		boolean valid = true;
		if (info == null) {
			valid = super.validateChoosedPoi(info);
		} else {
			// 官方地址为2, 其他地址为1
			int addrType = isOfficialAddr(info) ? 2 : 1;
			if (addrType != 2) {
				deSelectCurMarker();
				if (!isHistoricalAddr(info)) {
					info.uid = String.valueOf(getUserSetAddrId());
				}
			}
			final int value = addrType;
			// Posted 10 ms later: value | 0x80000000 gives 0x80000001 for other addresses and
			// 0x80000002 for official ones, and every non-null choice is accepted.
			ThreadUtility.postOnUiThreadDelayed(new Runnable() {
				@Override
				public void run() {
					MapSearchManager.instance().doValidatedPoi(info, value | 0x80000000);
				}
			}, 10);
			updateActionBarRightButton(true);
		}
		return valid;
	}

	@Override
	public void showTipsDialogAutomatically() {
	}
}
