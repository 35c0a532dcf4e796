/*
 * Abstract base whose subclasses supply the work that Execute runs.
 */
package net.miredex.entities;

public abstract class AsyncTaskOptions {
	public abstract void Execute() ;
}
