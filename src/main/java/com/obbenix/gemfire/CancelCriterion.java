package com.obbenix.gemfire;

/**
 * Stand-in for the cache server's cancel criterion, which tells its processes when to stop. The
 * licensing service only hands it on.
 */
public class CancelCriterion {
}
