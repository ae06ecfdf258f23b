/*
 * Ties one hold on a CountingLatch to a trigger: create acquires the latch once, release gives it
 * back at most once, and the sequence number of the firing event is recorded, with -1 meaning not
 * yet fired.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class TriggerSemaphore
{
	private static final Logger2 log = Log.getLogger("sc.file.monitor.semaphore");

	private final CountingLatch target;
	private boolean released;
	private long triggerSequenceNumber;

	public static TriggerSemaphore create(@NotNull CountingLatch target)
	{
		target.acquire();
		return new TriggerSemaphore(target);
	}

	private TriggerSemaphore(@NotNull CountingLatch target)
	{
		this.triggerSequenceNumber = -1;
		this.target = target;
	}

	@Override
	public String toString()
	{
		return "" + target.toString() + ";" + triggerSequenceNumber;
	}

	public synchronized void release()
	{
		if (released)
		{
			return;
		}

		this.released = true;
		this.target.release();
	}

	public long getTriggerSequenceNumber()
	{
		return this.triggerSequenceNumber;
	}

	void setTriggerSequenceNumber(long triggerSequenceNumber)
	{
		// A second assignment is allowed but logged, and the last value wins.
		if (this.triggerSequenceNumber != -1)
		{
			log.warn("Replacing triggerSequenceNumber " + this.triggerSequenceNumber + " by " + triggerSequenceNumber);
		}

		this.triggerSequenceNumber = triggerSequenceNumber;
	}
}
