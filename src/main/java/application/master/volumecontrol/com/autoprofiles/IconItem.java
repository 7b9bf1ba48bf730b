package application.master.volumecontrol.com.autoprofiles;

import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.data.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * One profile icon: the id stored in Profile.iconId and the drawable that shows it.
 */
public class IconItem {
    private final String id;
    private final int resID;

    public IconItem(String id, int resID) {
        this.id = id;
        this.resID = resID;
    }

    public String getId() {
        return id;
    }

    public int getResID() {
        return resID;
    }

    public static class Factory {
        private static final List<IconItem> iconList = new ArrayList<>();

        static {
            iconList.add(new IconItem("night", R.drawable.ic_profile_night));
            iconList.add(new IconItem("day", R.drawable.ic_profile_day));
            iconList.add(new IconItem("normal", R.drawable.ic_profile_normal));
            iconList.add(new IconItem("vibrate", R.drawable.ic_profile_vibrate));
            iconList.add(new IconItem("silent", R.drawable.ic_profile_silent));
            iconList.add(new IconItem("alarm", R.drawable.ic_profile_alarm));
        }

        public static List<IconItem> getIconList() {
            return iconList;
        }

        /**
         * The item of the profile's icon id, or the first of the list when the id is unknown or
         * not set.
         */
        public static IconItem getIconItem(Profile profile) {
            for (IconItem iconItem : iconList) {
                if (iconItem.getId().equals(profile.getIconId())) {
                    return iconItem;
                }
            }
            return iconList.get(0);
        }
    }
}
