/*
 * Static holder for four drop sounds taken from an AssetManager; init must run after those assets
 * are loaded and before either play method. playDrop plays one of three clips chosen at random,
 * Drog plays the fourth, and both stay silent while DataManager's sound flag is off.
 */
package com.telnelix.manager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;

import java.util.Random;

public class SoundManager {
	public static Sound mSound1, mSound2, mSound3, Drop;
	public static AssetManager mmAssetManager;

	public static void init(AssetManager mAssetManager) {
		mSound1 = mAssetManager.get("test/music/drop01.mp3", Sound.class);
		mSound2 = mAssetManager.get("test/music/drop02.mp3", Sound.class);
		mSound3 = mAssetManager.get("test/music/drop03.mp3", Sound.class);
		Drop = mAssetManager.get("test/music/drop.mp3", Sound.class);
	}

	public static void playDrop() {
		if (DataManager.getInstance().getSound()) {
			int num = new Random().nextInt(3);
			switch (num) {
			case 0:
				mSound1.play();
				break;

			case 1:
				mSound2.play();
				break;

			case 2:
				mSound3.play();
				break;

			default:
				break;
			}
		}
	}
	public static void Drog() {
		if (DataManager.getInstance().getSound()) {
			Drop.play();
			
		}
	}
}
