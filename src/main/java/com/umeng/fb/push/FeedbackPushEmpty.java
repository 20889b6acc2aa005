/*
 * Implements IFeedbackPush with no behaviour: every void method returns at once, and both boolean
 * a overloads always return false whatever intent or message they get.
 */
package com.umeng.fb.push;

import android.content.Intent;

class FeedbackPushEmpty implements IFeedbackPush {
	@Override
	public boolean a(Intent intent) {
		return false;
	}

	public void a(String registrationId) {
	}

	public void a(boolean debug) {
	}

	@Override
	public boolean a(FBMessage message) {
		return false;
	}

	@Override
	public void a(Class<?> baseActivity, boolean finishPrevious) {
	}

	public void a(IFeedbackPushCallbacks callbacks) {
	}

	public void a() {
	}

	@Override
	public void b(boolean debug) {
	}

	@Override
	public void b() {
	}

	@Override
	public void c() {
	}
}
