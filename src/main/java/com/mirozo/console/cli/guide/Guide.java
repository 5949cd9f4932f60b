/*
 * Contract for any menu screen that runs its interaction through show.
 */
package com.mirozo.console.cli.guide;

public interface Guide {

    void show();
}
