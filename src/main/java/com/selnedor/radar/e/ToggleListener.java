/*
 * Single-method callback that receives the new on or off state of a toggle.
 */
package com.selnedor.radar.e;

public interface ToggleListener
{
    void onToggle(boolean enabled);
}
