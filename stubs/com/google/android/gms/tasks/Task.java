// Stand-in for Google Play services' Task (part of the Play in-app review stand-in): an already finished task.
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final boolean successful;

	public Task(T result, boolean successful) {
		this.result = result;
		this.successful = successful;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public T getResult() {
		return result;
	}
}
