/*
 * Back-press callback that serves either the main activity or a fragment manager, chosen by which
 * constructor built it. classId records that choice, 0 for the activity and 1 for the fragment
 * manager, and handleOnBackCancelled acts only for 1. Changing isEnabled pushes the new state to
 * every registered event handler.
 */
package org.privetro

import android.util.Log
import androidx.activity.BackEventCompat
import androidx.activity.OnBackPressedCallback
import androidx.emoji2.text.MetadataRepo
import androidx.fragment.app.FragmentManagerImpl
import androidx.navigationevent.NavigationEventProcessor
import java.util.concurrent.CopyOnWriteArrayList

class MainActivityBackCallback(isEnabled: Boolean) {
	
	var owner: Any? = null
	var classId: Int = 0
	
	val closeables: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList<Any>()

	val eventHandlers: ArrayList<Any> = ArrayList<Any>()
	var isEnabled: Boolean = isEnabled
		set(isEnabled) {
			field = isEnabled
			for (item in eventHandlers) {
				val handler = item as OnBackPressedCallback.OnBackPressedEventHandler
				// A handler is enabled only while its lifecycle is active and this callback is
				// enabled. The dispatcher is refreshed only when that result flips, so setting the
				// same value again does no work.
				var enable = handler.isLifecycleActive && isEnabled
				if (handler.isBackEnabled != enable) {
					handler.isBackEnabled = enable
					val dispatcher: MetadataRepo? = handler.dispatcher
					if (dispatcher != null) {
						(dispatcher.mEmojiCharArray as NavigationEventProcessor).refreshEnabledHandlers()
					}
				}
			}
		}

	constructor(activity: MainActivity) : this(true) {
		owner = activity
		classId = 0
	}

	/**
	 * Fragment-manager callbacks start disabled, while activity ones start enabled.
	 */
	constructor(impl: FragmentManagerImpl) : this(false) {
		owner = impl
		classId = 1
	}

	fun handleOnBackCancelled() {
		if (classId == 1) {
			val fragmentManager = owner as FragmentManagerImpl
			if (FragmentManagerImpl.isLoggingEnabled(3)) {
				Log.d(
					"FragmentManager",
					"handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + fragmentManager
				)
			}
			fragmentManager.cancelBackStackTransition()
		}
	}

	fun `handleOnBackCancelled$androidx$activity$OnBackPressedCallback`() {}

	fun `handleOnBackProgressed$androidx$activity$OnBackPressedCallback`(compat: BackEventCompat) {}

	fun `handleOnBackStarted$androidx$activity$OnBackPressedCallback`(compat: BackEventCompat) {}
}
