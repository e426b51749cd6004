/*
 * Pairs an activity name with a boolean state; the constructor sets both public fields.
 */
package eyesight.service.gateway;

class ActivityIntegrationState
{
	public String m_sActivityName;
	public boolean m_bActivityState;
       
	public ActivityIntegrationState(String activityName, boolean activityState)
	{
		this.m_sActivityName = activityName;
		this.m_bActivityState = activityState;
	}
}
