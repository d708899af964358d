package com.alrolix.supervise.gty;

/**
 * Gets the back key before its activity; true means the key was consumed.
 */
public interface IBackKeyProcessor {
    boolean onBackPress();
}
