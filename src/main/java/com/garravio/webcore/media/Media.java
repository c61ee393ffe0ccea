/*
 * Loads the bundled shake sound into a MediaPlayer and returns it stopped.
 */
package com.garravio.webcore.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.garravio.webcore.R;

public class Media {
	
	//创建音乐
	public MediaPlayer createLocalMp3(Context mContext) {
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.shake_sound_male);
		mp.stop();
		return mp;
	}
}
