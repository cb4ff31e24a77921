/*
 * Central string constants naming asset file paths (a font, sound files, an atlas) and the names
 * of UI text files.
 */
package com.telnelix.utils;

public class Assert {
	/**
	 * The paths are relative; how they are resolved depends on the loader that receives them.
	 */
	public final static String FONTS = "pic/fonts/font.ttf";
	public final static String DROP = "test/music/drop.mp3";
	public final static String SOUND1 = "test/music/drop01.mp3";
	public final static String SOUND2 = "test/music/drop02.mp3";
	public final static String SOUND3 = "test/music/drop03.mp3";
	public final static String MENUUI = "test/main.atlas";
	public final static String MAINUI = "mainui.txt";
	public final static String GAMEUI1 = "gameui1.txt";
	public final static String GAMEUI2 = "gameui2.txt";
}
