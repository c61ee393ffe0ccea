// Stand-in for the PhotoView library (not served by any registry the build uses): an ImageView.
package uk.co.senab.photoview;

import android.content.Context;
import android.widget.ImageView;

/**
 * A plain ImageView in this stub, with no pinch-zoom or panning, which the PhotoView library adds.
 */
public class PhotoView extends ImageView {
	public PhotoView(Context context) {
		super(context);
	}
}
