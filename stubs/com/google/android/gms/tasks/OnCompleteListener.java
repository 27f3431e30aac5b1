// Stand-in for Google Play services' Task listener (part of the Play in-app review stand-in).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
