/*
 * A settings row that shows a fixed text and passes its analytics name to the base class.
 */
package application.master.volumecontrol.com.settings;

public class SettingsListClickbleItem extends SettingsListItemBase
{
    private final String text;

    public SettingsListClickbleItem( String analyticsName, String text )
    {
        super( analyticsName );
        this.text = text;
    }

    public String getText() { return text; }
}
