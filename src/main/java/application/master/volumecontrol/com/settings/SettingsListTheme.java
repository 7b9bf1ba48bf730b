/*
 * Marker entry that makes the adapter show the theme picker row.
 */
package application.master.volumecontrol.com.settings;

public class SettingsListTheme extends SettingsListItemBase
{
    public SettingsListTheme()
    {
        super( "" );
    }
}
