/*
 * Abstract callback whose single execute method holds the action to run.
 */
package com.neusoft.gopayyt.home.data;

public abstract class EntryAgent {
    public abstract void execute();
}
