/*
 * Stand-in for MobTools' com.mob.tools.RxMob: a small subscribe/observe helper. The work of an
 * OnSubscribe runs on a new thread (NEW_THREAD) or in place, and the Subscriber hears on the main
 * looper (UI_THREAD) or on the working thread. A Throwable thrown by the work goes to onError.
 */
package com.mob.tools;

import android.os.Handler;
import android.os.Looper;

public class RxMob {

	public enum Thread {
		IMMEDIATE, NEW_THREAD, UI_THREAD
	}

	public interface OnSubscribe<T> {
		void call(Subscriber<T> subscriber);
	}

	/** An OnSubscribe whose doNext may throw: onStart, doNext, then onCompleted, or onError. */
	public static abstract class QuickSubscribe<T> implements OnSubscribe<T> {
		protected abstract void doNext(Subscriber<T> subscriber) throws Throwable;

		public final void call(Subscriber<T> subscriber) {
			subscriber.onStart();
			try {
				doNext(subscriber);
			} catch (Throwable t) {
				subscriber.onError(t);
				return;
			}
			subscriber.onCompleted();
		}
	}

	public static class Subscriber<T> {
		public void onStart() {
		}

		public void onNext(T data) {
		}

		public void onCompleted() {
		}

		public void onError(Throwable t) {
		}
	}

	public static <T> Subscribable<T> create(OnSubscribe<T> onSubscribe) {
		return new Subscribable<T>(onSubscribe);
	}

	public static class Subscribable<T> {
		private final OnSubscribe<T> onSubscribe;
		private Thread subscribeOn = Thread.IMMEDIATE;
		private Thread observeOn = Thread.IMMEDIATE;

		private Subscribable(OnSubscribe<T> onSubscribe) {
			this.onSubscribe = onSubscribe;
		}

		public Subscribable<T> subscribeOn(Thread thread) {
			subscribeOn = thread;
			return this;
		}

		public Subscribable<T> observeOn(Thread thread) {
			observeOn = thread;
			return this;
		}

		public void subscribeOnNewThreadAndObserveOnUIThread(Subscriber<T> subscriber) {
			subscribeOn(Thread.NEW_THREAD).observeOn(Thread.UI_THREAD).subscribe(subscriber);
		}

		public void subscribe(Subscriber<T> subscriber) {
			final Subscriber<T> target = observeOn == Thread.UI_THREAD ? new UiSubscriber<T>(subscriber) : subscriber;
			Runnable work = new Runnable() {
				public void run() {
					try {
						onSubscribe.call(target);
					} catch (Throwable t) {
						target.onError(t);
					}
				}
			};
			if (subscribeOn == Thread.NEW_THREAD) {
				new java.lang.Thread(work).start();
			} else if (subscribeOn == Thread.UI_THREAD) {
				new Handler(Looper.getMainLooper()).post(work);
			} else {
				work.run();
			}
		}
	}

	private static class UiSubscriber<T> extends Subscriber<T> {
		private final Subscriber<T> inner;
		private final Handler handler = new Handler(Looper.getMainLooper());

		UiSubscriber(Subscriber<T> inner) {
			this.inner = inner;
		}

		public void onStart() {
			handler.post(new Runnable() {
				public void run() {
					inner.onStart();
				}
			});
		}

		public void onNext(final T data) {
			handler.post(new Runnable() {
				public void run() {
					inner.onNext(data);
				}
			});
		}

		public void onCompleted() {
			handler.post(new Runnable() {
				public void run() {
					inner.onCompleted();
				}
			});
		}

		public void onError(final Throwable t) {
			handler.post(new Runnable() {
				public void run() {
					inner.onError(t);
				}
			});
		}
	}
}
