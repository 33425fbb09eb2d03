/*
 * Wraps a native scene handle and forwards each accessor and setter to NativeScene. Time triggers
 * are cached on the Java side. getTimeTriger reuses a wrapper whose handle matches the native one
 * and creates and stores a new wrapper only otherwise, so repeated calls return the same object.
 * Pictures move in both directions as XHL_IStream handles.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeScene;

import java.util.ArrayList;

public class XHL_Scene {
	
	/**
	 * The trigger cache starts empty here, and wrappers are added to it only as getTimeTriger
	 * creates them.
	 */
	public XHL_Scene(long jscene){ this.jscene = jscene;	listTimeTrigger = new ArrayList<XHL_TimeTrigger>();}
	public XHL_Scene(XHL_Show show){	 }
	@Override
	public void finalize(){}
	
	/**
	 * This does not add the trigger to the local cache; a later getTimeTriger call for that
	 * position finds or creates the wrapper by its handle.
	 */
	public void addTimeTriger(XHL_TimeTrigger timeTrigger){	NativeScene.jaddTimeTriger(jscene, timeTrigger.getCppPtr()); }
	public void deleteAndCleanContents(){ NativeScene.jdeleteAndCleanContents(jscene);}
	public long getCppPtr(){	return jscene;	}
	public int getDurationCycle(){ return (int)NativeScene.jgetDurationCycle(jscene);}
	public short getLoopCount() { return NativeScene.jgetLoopCount(jscene);}
	public int getMemorySize(){ return (int)NativeScene.jgetMemorySize(jscene);}
	public String getName(){	return NativeScene.jgetName(jscene);}	
	public int getNextSceneIndex(){	return NativeScene.jgetNextSceneIndex(jscene);		}
		
	/**
	* This method loads the picture of the scene and wraps it in a new stream object.
	*/
	public XHL_IStream getPicture(){return new XHL_IStream(NativeScene.jgetPicture(jscene));}
	
	public int getPortTriger(){ return NativeScene.jgetPortTriger(jscene);}
	/**
	 * Compares native handles rather than objects, so a cached wrapper is reused when its pointer
	 * equals the one at nbTrigger. The native lookup is repeated on each loop step and once more
	 * when a new wrapper is created.
	 */
	public XHL_TimeTrigger getTimeTriger(int nbTrigger){
		for(int iTrigger = 0; iTrigger < listTimeTrigger.size(); iTrigger++){
			if(listTimeTrigger.get(iTrigger).getCppPtr() == NativeScene.jgetTimeTriger(jscene, nbTrigger))
				return listTimeTrigger.get(iTrigger);
		}
		XHL_TimeTrigger ret = new XHL_TimeTrigger(NativeScene.jgetTimeTriger(jscene, nbTrigger));
		listTimeTrigger.add(ret);
		return ret;
	}
	public int getTimeTriggerCount(){ return (int)NativeScene.jgetTimeTriggerCount(jscene);}
	public boolean getUseNextScene(){ return NativeScene.jgetUseNextScene(jscene);	}
	/**
	 * The native result is cast to short before it is returned.
	 */
	public short getValueAt(int channel, int cycleToRead){return (short)NativeScene.jgetValueAt(jscene, channel, cycleToRead); }
	public void getValuesAt(short numCannel, int cycleToRead){ NativeScene.jgetValuesAt(jscene, numCannel, cycleToRead);}
	public boolean isJumpedScene(){ return NativeScene.jisJumpedScene(jscene);}	
	public boolean isValid(){ return NativeScene.jisValid(jscene);}	
	/**
	 * Removes only the native trigger; any cached wrapper for it stays in listTimeTrigger.
	 */
	public void removeTimeTriger(int nbTrigger){	NativeScene.jremoveTimeTriger(jscene, nbTrigger);}	
	public void setJumpedScene(boolean isJump){	NativeScene.jsetJumpedScene(jscene, isJump);}	
	public void setLoopCount(short nbLoop) {NativeScene.jsetLoopCount(jscene, nbLoop);}	
	public void setName(String sceneName){NativeScene.jsetName(jscene,sceneName);}	
	public void setNextSceneIndex(int cycleIndex){	NativeScene.jsetNextSceneIndex(jscene, cycleIndex); }	
	public void setPicture(XHL_IStream is){	NativeScene.jsetPicture(jscene, is.getCppPtr());}
	public void setPortTriger(short modeTrigger){ NativeScene.jsetPortTriger(jscene, modeTrigger); }	
	/**
	* Set the time triger at idx position. The show does not allow to modify idx > getTimeTrigerCount()
	* to add a new time triger please user addTimeTriger method.
	*/	
	public void setTimeTrigger(int idx, XHL_TimeTrigger ptrTrigger){ NativeScene.jsetTimeTrigger(jscene, idx, ptrTrigger.getCppPtr());	}
	public void setUseNextScene(boolean linkWithNext){	NativeScene.jsetUseNextScene(jscene, linkWithNext);	}
		
	protected long jscene;
	/**
	 * Filled lazily by getTimeTriger; this class never removes entries from it.
	 */
	private ArrayList<XHL_TimeTrigger> listTimeTrigger;
}
