package application.master.volumecontrol.com.settings;

public class SettingsListHeader extends SettingsListItemBase
{
    private final String header;

    public SettingsListHeader( String header )
    {
        // Headers are not clickable, so they carry no analytics name.
        super( "" );
        this.header = header;
    }

    public String getHeader() { return header; }
}
