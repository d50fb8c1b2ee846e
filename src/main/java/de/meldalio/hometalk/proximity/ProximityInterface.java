/*
 * Start, stop, pause and resume calls common to each proximity implementation.
 */
package de.meldalio.hometalk.proximity;

public interface ProximityInterface {

    public void start();

    public void stop();

    public void resume();

    public void pause();

}
