package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeSceneIndex;

/**
 * Index of the scenes an NSA show refers to.
 */
public class XHL_SceneIndex {

    long jsceneIndex;

    XHL_SceneIndex(long jsceneIndex) {
        this.jsceneIndex = jsceneIndex;
    }

    public void deleteSceneIndex() {
        NativeSceneIndex.jdeleteSceneIndex(jsceneIndex);
        jsceneIndex = 0;
    }
}
