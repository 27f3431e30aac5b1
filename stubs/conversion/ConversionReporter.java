// Stand-in for the AdWords conversion-tracking reporter (a remote ad service that cannot run here): reports are only logged.
package conversion;

import android.content.Context;
import android.util.Log;

public class ConversionReporter {
	public static void report(Context context, String conversionId, String label, String value, boolean repeatable) {
		Log.d("ConversionReporter", conversionId + " " + label + " " + value);
	}
}
