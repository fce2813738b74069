/*
 * Groups the event payload classes in one holder that cannot be instantiated. Some events carry no
 * data and work as plain signals; the others carry one flag or change type, fixed at construction
 * and read through a getter.
 */
package com.evlanix.valtevo.events;

public final class Events {
	private Events() {
	}

	public static final class OnCurrentCityChangedEvent {

	}

	public static final class OnMyLessonStatusChangedEvent {

		/**
		 * changedType is meant to hold one of these two values; the constructor accepts any int
		 * without checking.
		 */
		public static final int MY_LESSON_APPLIED_CHANGED = 0;
		public static final int MY_LESSON_APPLICATING_CHANGED = 1;

		int changedType;

		public int getChangedType() {
			return changedType;
		}

		public OnMyLessonStatusChangedEvent(int changedType) {
			this.changedType = changedType;
		}
	}

	public static final class OnAttendanceFinishedEvent {
		boolean succeed = false;

		public OnAttendanceFinishedEvent(boolean succeed) {
			this.succeed = succeed;
		}

		public boolean isSucceed() {
			return succeed;
		}

	}

	public static final class OnActivityTitleChangedEvent {

	}
	
	public static final class OnActionBarVisibilityToggledEvent{
		
	}
	
	public static final class OnActionBarVisibilityChangedEvent{
		boolean show = false;
		public OnActionBarVisibilityChangedEvent(boolean show) {
			this.show = show;
		}
		
		public boolean isShow(){
			return show;
		}
		
	}
}
