package application.master.volumecontrol.com.SplashExit.modal;

/**
 * An app listed on the splash and exit screens; Globals only holds lists of this type.
 */
public class AppList {
}
