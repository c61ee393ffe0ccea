/*
 * Creates a MediaPlayer for the bundled shake sound and stops it, so callers must prepare it again
 * before playing.
 */
package com.garravio.brinotra.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.garravio.brinotra.R;

public class Media {
	public MediaPlayer createLocalMp3(Context mContext){
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.shake_sound_male);
		mp.stop();
		return mp;
	}
}
