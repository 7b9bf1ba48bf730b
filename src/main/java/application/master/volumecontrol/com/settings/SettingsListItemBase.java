/*
 * Base of every settings list entry, holding only the name sent with analytics events.
 */
package application.master.volumecontrol.com.settings;

public class SettingsListItemBase
{
    private String analyticsName;

    public SettingsListItemBase( String analyticsName )
    {
        this.analyticsName = analyticsName;
    }

    public String getAnalyticsName() { return analyticsName; }
}
