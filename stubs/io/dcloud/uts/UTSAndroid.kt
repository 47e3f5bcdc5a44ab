// Stand-in for the app runtime's UTSAndroid, which no registry serves: it hands back the context
// that the hosting app set, and null while none is set.
package io.dcloud.uts

import android.content.Context

object UTSAndroid {
	var context: Context? = null;

	fun getAppContext(): Context? {
		return context;
	}
}
