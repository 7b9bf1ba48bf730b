/*
 * A settings row that carries a mutable checked state on top of the clickable row's text and
 * analytics name.
 */
package application.master.volumecontrol.com.settings;

public class SettingsListCheckBoxItem extends SettingsListClickbleItem
{
    private boolean checked;

    public SettingsListCheckBoxItem( String analyticsName, String text, boolean checked )
    {
        super( analyticsName, text );
        this.checked = checked;
    }

    public boolean isChecked() { return checked; }

    public void setIsChecked( boolean checked ) { this.checked = checked; }
}
