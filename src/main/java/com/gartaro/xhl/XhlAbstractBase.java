/*
 * Declares no members, so it adds nothing beyond a type to extend.
 */
package com.gartaro.xhl;

public abstract class XhlAbstractBase {
}
