/*
 * Creates one fixed pool of five worker threads per instance and exposes it through the public
 * executor field.
 */
package animation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolHolder
{
	public ExecutorService executor = null;
	
	public ThreadPoolHolder()
	{
		executor = Executors.newFixedThreadPool(5);
	}
}
