/*
 * BluredBgFrameLayout implements this by using the level as the alpha of its blurred copy.
 */
package com.evlanix.valtevo.view.bluredlayout;

/**
 * A layout whose background can be shown from sharp (level 0) to fully blurred (level 255).
 */
public interface IBluredBgLayout {
    void setBluredLevel(int level);
}
