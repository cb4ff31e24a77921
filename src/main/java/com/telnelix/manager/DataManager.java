/*
 * Lazily created shared store for progress and settings, backed by one SharePreferenceUtil. It
 * keeps the highest completed level as a decimal string, a sound flag that defaults to on, and for
 * each level, keyed by its number, the three smallest recorded times joined by 'n'.
 */
package com.telnelix.manager;

import com.badlogic.gdx.utils.Array;
import com.telnelix.utils.SharePreferenceUtil;
import com.telnelix.utils.TianTool;

public class DataManager {
	private static DataManager manager = null;
	private SharePreferenceUtil mUtil;
	public DataManager(){
		mUtil = new SharePreferenceUtil("xxoo");
	}
	public static DataManager getInstance(){
		if(manager == null)
			manager = new DataManager();
		return manager;
	}
	public int getComplete(){
		String temp = mUtil.loadStringSharedPreference("x", "");
		// No saved value reads as 0.
		return temp.length()==0?0:Integer.parseInt(temp);
	}
	public void setComplete(int i){
		// Only ever raises the stored value; e.g. with 5 stored, setComplete(3) does nothing and
		// setComplete(6) saves 6.
		if(i > 0&&getComplete()<i)
			mUtil.saveSharedPreferences("x", String.valueOf(i));
	}
	public boolean getSound(){
		return mUtil.loadBooleanSharedPreference("s", true);
	}
	/**
	 * Toggles the flag rather than setting it to a given value.
	 */
	public void setSound(){
		if(getSound()){
			mUtil.saveSharedPreferences("s", Boolean.valueOf(false));
		}else{
			mUtil.saveSharedPreferences("s", Boolean.valueOf(true));
		}
	}
	public Array<Integer> getLevelData(int Level){
		// An unsaved level reads as three Integer.MAX_VALUE entries, which any real time beats.
		String strTemp = mUtil.loadStringSharedPreference(Level+"",Integer.MAX_VALUE+"n"+Integer.MAX_VALUE+"n"+Integer.MAX_VALUE);
		String[] mStrData = strTemp.split("n");
		Array<Integer> mArray = new Array<Integer>();
		mArray.add(Integer.parseInt(mStrData[0]));
		mArray.add(Integer.parseInt(mStrData[1]));
		mArray.add(Integer.parseInt(mStrData[2]));
		return mArray;
	}
	public void saveLeveData(int level,int time){
		// Appends the new time to the three stored ones, sorts ascending and drops the largest,
		// keeping the best three; e.g. stored 30, 45, MAX plus a new 40 becomes 30, 40, 45.
		Array<Integer> mArray = getLevelData(level);
		mArray.add(time);
		mArray.sort();
		TianTool.Log(getClass(),"移除"+String.valueOf(mArray.get(3)));
		mArray.removeIndex(3);
		mUtil.saveSharedPreferences(level+"", String.valueOf(mArray.get(0))+"n"+String.valueOf(mArray.get(1))+"n"+String.valueOf(mArray.get(2)));
		
	}
	public void clear(){
		mUtil.removeAllKey();
	}

}
