package com.belrorio.scorecounterplus;

/**
 * The Interface ActivityDynamics define methods that every Activity will implement to manage its resources
 */

public interface ActivityDynamics {

    /**
     * Release resources
     */
    abstract void releaseResources();

}
