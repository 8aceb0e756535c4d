/*
 * Carries the end-of-sprint payload: the compare config, the accumulated SprintSummary and whether
 * the run was cancelled. VelocityHtmlListener wraps it in an END_SPRINT event so the report
 * template can read these values through the getters.
 */
package com.beltalio.diffr.ohs.velohtml;

import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.SprintSummary;

public class EndSprint
{
	private boolean cancelled = false;
	private CompareConfig compareConfig;
	private SprintSummary sprintSummary;

	public EndSprint(CompareConfig compareConfig, SprintSummary sprintSummary, boolean cancelled)
	{
		this.compareConfig = compareConfig;
		this.sprintSummary = sprintSummary;
		this.cancelled = cancelled;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}

	public CompareConfig getCompareConfig()
	{
		return compareConfig;
	}

	public void setCompareConfig(CompareConfig compareConfig)
	{
		this.compareConfig = compareConfig;
	}

	public SprintSummary getSprintSummary()
	{
		return sprintSummary;
	}

	public void setSprintSummary(SprintSummary sprintSummary)
	{
		this.sprintSummary = sprintSummary;
	}
}
