package com.jaltavel.lrp;

/**
 * Measures the server's ticks per second. Scheduled every tick, each run records that tick's time.
 */
public class TPS implements Runnable
{
	// Ticks the figure is measured over.
	private static final int SAMPLES = 100;
	// The sampler getTPS reads: the newest, so a plugin enabled again starts afresh.
	private static TPS current;
	private final long[] times = new long[SAMPLES];
	private long ticks;

	public TPS()
	{
		current = this;
	}

	@Override
	public synchronized void run()
	{
		times[(int)(ticks++ % SAMPLES)] = System.nanoTime();
	}

	/**
	 * Ticks per second over the last hundred ticks; 20 until two ticks are seen.
	 */
	public static double getTPS()
	{
		TPS tps = current;
		return tps == null ? 20 : tps.measure();
	}

	private synchronized double measure()
	{
		if (ticks < 2) return 20;
		int n = (int)Math.min(ticks, SAMPLES);
		long newest = times[(int)((ticks - 1) % SAMPLES)];
		long oldest = times[(int)((ticks - n) % SAMPLES)];
		return (n - 1) * 1e9 / (newest - oldest);
	}
}
